/*
 * Checks the Me tab of MainActivity. Logged in, with orders and messages seeded into the shop
 * under its lock, the test compares the figures and badges shown. It then clicks each entry and
 * reads the simple class name of the started screen; upgrading first demands a receiving account.
 * Logged out, every gated entry must lead to LoginActivity, while About Us opens a web page at the
 * address the server gives.
 */
package com.dalvorio.sctstore.account

import android.arch.lifecycle.ViewModelProviders
import android.view.View
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.common.WebViewActivity
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.me.me.UserInfoViewModel
import com.dalvorio.sctstore.ui.me.upAgency.UpAgencyActivity
import com.dalvorio.stubserver.Fav
import com.dalvorio.stubserver.Order
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

class MeTabTest : AccountScreenTest() {

    /**
     * Each pair is a view on the Me tab and the simple class name of the screen it must open when
     * logged in; several order buttons share one screen.
     */
    private val entries = listOf(
        R.id.btn_setting to "SettingActivity", R.id.btn_message to "MessageListActivity", R.id.tv_balance to "MeBalanceActivity",
        R.id.tv_collect to "MeCollectListActivity", R.id.tv_integral to "MeIntegralActivity", R.id.btn_see_all_order to "MeOrderActivity",
        R.id.btn_wait_pay to "MeOrderActivity", R.id.btn_wait_send to "MeOrderActivity", R.id.btn_wait_receive to "MeOrderActivity",
        R.id.btn_wait_evaluate to "EvaluateCenterActivity", R.id.btn_after_sale to "RefundListActivity", R.id.btn_me_yield to "MeEquitiesActivity",
        R.id.btn_me_token to "MeTokenActivity", R.id.btn_me_team to "MeTeamActivity", R.id.btn_me_recommend_code to "MeRecommendCodeActivity",
        R.id.btn_real_name to "RealNameActivity", R.id.btn_receive_address to "ReceiverAddressListActivity",
        R.id.btn_me_equities to "EquitiesListActivity", R.id.btn_me_send_order to "SendOrderActivity")

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theMeTabShowsTheUsersFiguresAndOpensEachEntry() {
        loginAs()
        val u = seed()
        synchronized(shop.lock) {
            // Two orders of status 0 make the wait-pay badge read 2, and the status-2 order makes
            // only the wait-receive badge visible. Each order also adds one message, so the
            // message badge reads 3.
            for (status in listOf(0, 0, 2)) {
                val o = Order(shop.nextId(), "NO$status", u.id, 2, listOf(), BigDecimal.TEN, BigDecimal.ZERO, u.nickName, u.phone, "1 Jianguo Road", 1, null, BigDecimal.ZERO, BigDecimal.ZERO)
                shop.orders[o.id] = o.apply { this.status = status }
                shop.message(u.id, 1, "Order ${o.no} placed", o.id)
            }
            shop.favs += Fav(u.id, 1, BigDecimal.ONE)
        }
        val controller = mainOn(3)
        val main = controller.get()
        val me = main.fragments[3]!!.view!!
        // The other figures are read once this badge shows, so they must have loaded no later than
        // it.
        idleUntil("the order badges") { me.text(R.id.tv_wait_pay_num) == "2" }
        assertEquals(listOf("Zhang Wei", "UID: ${u.uid}", "Partner", "500.00", "1", "1000", "3"),
            listOf(R.id.tv_user_name, R.id.tv_user_uid, R.id.tv_user_grade, R.id.tv_balance, R.id.tv_collect, R.id.tv_integral, R.id.tv_message_num).map { me.text(it) })
        // A badge with nothing to count is INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.tv_wait_pay_num, R.id.tv_wait_send_num, R.id.tv_wait_receive_num, R.id.tv_message_num).map { me.findViewById<View>(it).visibility })
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.group_equities).visibility)

        for ((id, screen) in entries) {
            me.findViewById<View>(id).performClick()
            // nextIntent removes each start as it reads it, so every click is checked against its
            // own intent.
            assertEquals(screen, nextIntent(main)?.component?.className?.substringAfterLast('.'))
        }
        // Upgrading asks for a bank card or an Alipay account first.
        me.findViewById<View>(R.id.btn_upgrade).performClick()
        assertEquals(str(R.string.first_bind_receive_money_account), toast())
        synchronized(shop.lock) { u.ali = "zhang@example.com" }
        // Resuming fetches the user again; the ViewModel's live data shows when the new Alipay
        // account has arrived.
        controller.pause().resume()
        val info = ViewModelProviders.of(main.fragments[3]!!).get(UserInfoViewModel::class.java).getUserData()
        idleUntil("the Alipay account") { info.value?.data?.ali == "zhang@example.com" }
        me.findViewById<View>(R.id.btn_upgrade).performClick()
        assertEquals(UpAgencyActivity::class.java.name, nextIntent(main)?.component?.className)
    }

    @Test
    fun loggedOutEveryGatedEntryOpensLoginAndAboutUsOpensTheServersPage() {
        val main = mainOn(3).get()
        val me = main.fragments[3]!!.view!!
        assertEquals(str(R.string.please_login), me.text(R.id.tv_user_name))
        for (id in entries.map { it.first } + R.id.btn_upgrade + R.id.btn_login) {
            me.findViewById<View>(id).performClick()
            // The entry's resource name is the assertion message, so a failure names the view.
            assertEquals(app.resources.getResourceEntryName(id), LoginActivity::class.java.name, nextIntent(main)?.component?.className)
        }
        // The click sits inside the wait and repeats until a click starts an activity, since the
        // address may not have loaded yet.
        idleUntil("the about-us address") {
            me.findViewById<View>(R.id.btn_about_us).performClick()
            nextIntent(main)?.also {
                assertEquals(WebViewActivity::class.java.name, it.component?.className)
                assertEquals("http://api.shop.example/page/about", it.getStringExtra("WEB_URL"))
            } != null
        }
    }
}
