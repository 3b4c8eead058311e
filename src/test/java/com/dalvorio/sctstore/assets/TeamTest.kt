/*
 * Drives the profile tab and the earnings, rights, team and referral-code screens against the stub
 * shop. A fixture gives the seed user two direct members and two profit ledger entries. Each test
 * logs in through meTab, which opens MainActivity on page 3 and waits for the profile before an
 * entry is tapped. The next screen is then built with launch from the intent the tab recorded,
 * because activities are not started on their own here. Assertions compare the views' texts with
 * the shop's data, and decode reads the referral QR bitmap back into text.
 */
package com.dalvorio.sctstore.assets

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.me.equities.MeEquitiesActivity
import com.dalvorio.sctstore.ui.me.equitiesList.EquitiesListActivity
import com.dalvorio.sctstore.ui.me.recommendCode.MeRecommendCodeActivity
import com.dalvorio.sctstore.ui.me.team.MeTeamActivity
import com.dalvorio.stubserver.ShopServer
import com.dalvorio.stubserver.User
import com.dalvorio.stubserver.now
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.math.BigDecimal

class TeamTest : ScreenTest() {

    /**
     * A getter, so every use looks the seed user up again and sees later changes such as
     * setUserLevel; the !! fails the test if the seed user is missing.
     */
    private val me get() = shop.userByPhone(ShopServer.SEED_PHONE)!!

    /** The seed user's team: Wang Fang (level 1, with one member of her own) and Zhao Lei (level 0). */
    @Before
    fun aTeam() = synchronized(shop.lock) {
        // The fixture runs under shop.lock, the lock the tests take for every shop change. Sun
        // Li's parent is fang.id, not the seed user, so the seed user's team has two rows and Wang
        // Fang's has one. The two ledger amounts sum to 39.90 + 199.90 = 239.80, the residue the
        // rights screen asserts.
        val fang = User(shop.nextId(), "13900000011", "abc123456", me.id, "Wang Fang", now(5)).apply { level = 1 }
        shop.users += fang
        shop.users += User(shop.nextId(), "13900000012", "abc123456", me.id, "Zhao Lei", now(3))
        shop.users += User(shop.nextId(), "13900000013", "abc123456", fang.id, "Sun Li", now(1))
        shop.addLedger(me, "profit", 1, "Team reward for order A", BigDecimal("39.90"))
        shop.addLedger(me, "profit", 1, "Team reward for order B", BigDecimal("199.90"))
    }

    private fun meTab(): ActivityController<MainActivity> {
        loginAs()
        val main = launch(MainActivity::class.java)
        main.get().findViewById<ViewPager>(R.id.vp_main).currentItem = 3
        // The uid text ending with the user's uid shows that the profile request has answered; the
        // ?. calls let the check run before the page's views exist.
        idleUntil("the profile") { main.get().findViewById<TextView>(R.id.tv_user_uid)?.text?.endsWith(me.uid) == true }
        return main
    }

    @Test
    fun theEarningsAndTheRightsOfALevelTwoUser() {
        val main = meTab()
        val tab = main.get()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.group_equities).visibility)

        tab.findViewById<View>(R.id.btn_me_yield).performClick()
        val yields = launch(MeEquitiesActivity::class.java, shadowOf(tab).nextStartedActivity).get()
        val yieldList = yields.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("the earnings") { yieldList.adapter!!.itemCount == 2 }
        // Rows are compared by the texts in columns 0 and 2; the ledger entry added last, order B,
        // is row 0.
        assertEquals(listOf("Team reward for order B", "199.90"), texts(yieldList.row(0)).let { listOf(it[0], it[2]) })

        tab.findViewById<View>(R.id.btn_me_equities).performClick()
        val rights = launch(EquitiesListActivity::class.java, shadowOf(tab).nextStartedActivity).get()
        val list = rights.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("the rights") { list.adapter!!.itemCount == 2 }
        // The fixture gives one level-1 and one level-0 direct member, matching the asserted 1 and
        // 1, and the residue is the 239.80 total of the two ledger amounts.
        assertEquals(listOf("1", "1", "239.80"), listOf(R.id.tv_activated_equities, R.id.tv_unactivated_equities, R.id.tv_residue_equities)
            .map { rights.findViewById<TextView>(it).text.toString() })
        // Level 1 is shown as VIP and level 0 as Member.
        assertEquals(listOf("13900000011", "VIP"), texts(list.row(0)).let { listOf(it[0], it[2]) })
        assertEquals(listOf("13900000012", "Member"), texts(list.row(1)).let { listOf(it[0], it[2]) })

        // Level 1 keeps the grade but loses the rights entry.
        shop.setUserLevel(ShopServer.SEED_PHONE, 1)
        // The level changes only in the shop, so the tab must be paused and resumed before the
        // wait below can see the group hidden.
        main.pause().resume()
        idleUntil("the rights entry to go") { tab.findViewById<View>(R.id.group_equities).visibility == View.GONE }
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tv_user_grade).visibility)
    }

    @Test
    fun theTeamListsMembersAndAMemberOpensTheirTeam() {
        // Before the profile has loaded, the team entry opens nothing.
        loginAs()
        lateinit var early: MainActivity
        // The tab is launched and idled inside offline, so the profile never loads and the team
        // click below has nothing to act on.
        offline { early = launch(MainActivity::class.java).get().also { it.findViewById<ViewPager>(R.id.vp_main).currentItem = 3; idle() } }
        early.findViewById<View>(R.id.btn_me_team).performClick()
        assertNull(shadowOf(early).nextStartedActivity)

        val tab = meTab().get()
        tab.findViewById<View>(R.id.btn_me_team).performClick()
        val team = launch(MeTeamActivity::class.java, shadowOf(tab).nextStartedActivity).get()
        val list = team.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("the members") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("13900000011", "VIP"), texts(list.row(0)).let { listOf(it[0], it[2]) })
        assertEquals(listOf("13900000012", "Member"), texts(list.row(1)).let { listOf(it[0], it[2]) })

        list.row(0).performClick()
        val sub = launch(MeTeamActivity::class.java, shadowOf(team).nextStartedActivity).get()
        val subList = sub.findViewById<RecyclerView>(R.id.rv_list)
        // Wang Fang's team holds only Sun Li, whose parent she is.
        idleUntil("Wang Fang's team") { subList.adapter!!.itemCount == 1 }
        assertEquals("13900000013", texts(subList.row(0))[0])
    }

    @Test
    fun theReferralCodeHoldsTheReferralAddressAndItsUid() {
        val tab = meTab().get()
        tab.findViewById<View>(R.id.btn_me_recommend_code).performClick()
        val code = launch(MeRecommendCodeActivity::class.java, shadowOf(tab).nextStartedActivity).get()
        val uid = code.findViewById<TextView>(R.id.tv_uid)
        idleUntil("the uid") { uid.text.toString() == me.uid }
        val qr = (code.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        assertEquals("${shop.baseUrl}page/register?uid=${me.uid}", decode(qr))
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into one
     * array. It turns them into luminance, binarizes them and reads a single QR code. zxing throws
     * when it finds no code, which fails the test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }
}
