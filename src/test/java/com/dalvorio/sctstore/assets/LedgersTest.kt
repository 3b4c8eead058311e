/*
 * Checks the integral and token screens against the seed user's server ledgers. Each screen shows
 * a balance and its most recent entries. Its detail screen pages the ledger ten rows at a time
 * through the load-more callback, and a page that fails while offline is requested again. Entries
 * are added with entries before login, and the asserts trace the sums and row positions from them.
 */
package com.dalvorio.sctstore.assets

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.ui.me.integral.MeIntegralActivity
import com.dalvorio.sctstore.ui.me.integralDetail.IntegralDetailActivity
import com.dalvorio.sctstore.ui.me.meToken.MeTokenActivity
import com.dalvorio.sctstore.ui.me.tokenDetail.TokenDetailActivity
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

class LedgersTest : ScreenTest() {

    /** Adds [n] entries to the seed user's [kind] ledger, numbered from 1, each worth [each]. */
    private fun entries(kind: String, n: Int, each: String) = synchronized(shop.lock) {
        val u = shop.userByPhone(ShopServer.SEED_PHONE)!!
        for (i in 1..n) shop.addLedger(u, kind, 2, "Entry $i", BigDecimal(each))
    }

    @Test
    fun theIntegralBalanceRecentRecordsAndPagedLedger() {
        // Eleven entries of -10 take 110 off the integral.
        entries("integral", 11, "-10")
        loginAs()
        val screen = launch(MeIntegralActivity::class.java).get()
        // 890 is the sign-up gift of 1000 less the 110.
        idleUntil("the integral") { screen.findViewById<TextView>(R.id.tv_integral).text.toString() == "890" }
        val recent = screen.findViewById<RecyclerView>(R.id.rv_list)
        // The recent list shows 6 of the 12 entries.
        idleUntil("the recent records") { recent.adapter!!.itemCount == 6 }
        // Fields 0 and 2 of a row are the title and amount. Row 0 is the newest entry, Entry 11.
        assertEquals(listOf("Entry 11", "-10"), texts(recent.row(0)).let { listOf(it[0], it[2]) })

        screen.findViewById<TextView>(R.id.btn_toolbar_right).performClick()
        val detail = launch(IntegralDetailActivity::class.java, shadowOf(screen).nextStartedActivity).get()
        val list = detail.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("the first page") { list.adapter!!.itemCount == 10 }
        // A page lost to the network is asked for again.
        offline { detail.onBGARefreshLayoutBeginLoadingMore(null) }
        idleUntil("the network error") { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.network_unusual) }
        detail.onBGARefreshLayoutBeginLoadingMore(null)
        idleUntil("the second page") { list.adapter!!.itemCount == 12 }
        // The second page adds rows 10 and 11. Row 11 is the oldest entry, the sign-up gift.
        assertEquals(listOf("Sign-up gift", "+1000"), texts(list.row(11)).let { listOf(it[0], it[2]) })
        detail.onBGARefreshLayoutBeginLoadingMore(null)
        idleUntil("the end of the ledger") { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.no_more_data) }
        // Reaching the end leaves the count at 12.
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun theTokenBalanceAndPagedLedger() {
        entries("coin", 10, "2.5")
        loginAs()
        val screen = launch(MeTokenActivity::class.java).get()
        // 45.0 is the 20 welcome coins plus ten entries of 2.5.
        idleUntil("the tokens") { screen.findViewById<TextView>(R.id.tv_integral).text.toString() == "45.0" }
        val recent = screen.findViewById<RecyclerView>(R.id.rv_list)
        assertEquals(listOf("Entry 10", "+2.5"), texts(recent.row(0)).let { listOf(it[0], it[2]) })

        screen.findViewById<TextView>(R.id.btn_toolbar_right).performClick()
        val detail = launch(TokenDetailActivity::class.java, shadowOf(screen).nextStartedActivity).get()
        val list = detail.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("the first page") { list.adapter!!.itemCount == 10 }
        offline { detail.onBGARefreshLayoutBeginLoadingMore(null) }
        idleUntil("the network error") { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.network_unusual) }
        detail.onBGARefreshLayoutBeginLoadingMore(null)
        // Ten added entries plus the welcome coins make 11, so page two holds one row.
        idleUntil("the second page") { list.adapter!!.itemCount == 11 }
        assertEquals(listOf("Welcome coins", "+20"), texts(list.row(10)).let { listOf(it[0], it[2]) })
    }
}
