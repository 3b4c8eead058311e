/*
 * Walks the order kinds that are not paid from the balance. Integral goods are paid in points, and
 * member goods are bought at once and paid through WeChat or offline. The agency upgrade screen
 * decides which member goods are listed. Tests log in, settle or place orders on the shop server,
 * drive the dialogs and started screens, and check the server's order fields. Constant.sendWay and
 * Constant.level are static and are set by the tests or by the upgrade screen. defaultSendWay
 * therefore resets them after each test so that later tests start from sendWay 1 and level -1.
 */
package com.dalvorio.sctstore.pay

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.constant.Constant
import android.widget.RadioGroup
import com.dalvorio.sctstore.ui.main.membersOnlyProduct.MembersOnlyProductActivity
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.upAgency.UpAgencyActivity
import com.dalvorio.sctstore.ui.me.order.MeOrderActivity
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.widgits.ConvertProductDialog
import com.dalvorio.sctstore.widgits.PayMemberOrderDialog
import com.dalvorio.sctstore.widgits.PayOrderDialog
import com.dalvorio.sctstore.widgits.PaymentInfoDialog
import com.dalvorio.stubserver.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Integral goods paid in points, and member goods paid online or to the referrer offline. */
class OrderKindsTest : PayScreenTest() {

    /**
     * The user is re-read from the server on each access, so changes to points and balance show.
     */
    private val user get() = shop.userByPhone(ShopServer.SEED_PHONE)!!

    @After
    fun defaultSendWay() {
        Constant.sendWay = 1
        Constant.level = -1
    }

    @Test
    fun integralGoodsArePaidInPointsWithThePayPassword() {
        loginAs()
        val screen = confirm(settle(listOf(inCart(7, 2, type = 2)), area = 2))
        // The dialog reads the points loaded with the user's figures, so the wait needs them above
        // zero.
        idleUntil("the user's figures") { screen.userCountData.integral.signum() > 0 }
        screen.findViewById<View>(R.id.btn_submit_order).click()
        val convert = dialog<ConvertProductDialog>()
        // The user holds 1000 points and needs 600, which is 2 × 300.
        assertEquals(listOf("1000", "600"), listOf(R.id.tv_integral_sun, R.id.tv_need_integral_sun).map { convert.findViewById<TextView>(it).text.toString() })
        convert.findViewById<View>(R.id.btn_confirm_pay).click()
        assertEquals(screen.getString(R.string.hint_input_pay_pwd), toast())
        convert.findViewById<EditText>(R.id.et_input_pwd).setText(ShopServer.SEED_PAY_PASSWORD)
        convert.findViewById<View>(R.id.btn_confirm_pay).click()
        val success = next(screen, PaySuccessActivity::class.java)
        assertEquals("600 points ", success.findViewById<TextView>(R.id.tv_order_sun).text)
        // The order is paid on the spot, with type 4 and payWay "4". No third-party confirmation
        // is needed.
        assertEquals(listOf(4, 1, "4"), shop.orders.values.single().let { listOf(it.type, it.status, it.payWay) })
        // 1000 − 600 leaves 400 points.
        assertEquals("400", user.integral.toPlainString())
    }

    @Test
    fun pointsPaidAfterACancelledWeChatTryReachTheSuccessScreen() {
        loginAs()
        // Both orders are placed over HTTP, so the order list starts with two unpaid orders.
        val normal = placeOrder(settle(listOf(inCart(1, 1))))
        val points = placeOrder(settle(listOf(inCart(8, 1, type = 2)), area = 2))
        val app = RuntimeEnvironment.getApplication()
        // start is given the application, so the intent it starts is taken from the application's
        // shadow and launched.
        MeOrderActivity.start(app, 0)
        val screen = launch(MeOrderActivity::class.java, shadowOf(app).nextStartedActivity).get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("both orders") { list.adapter!!.itemCount == 2 }
        // Rows are found by order number, not by position, so the test does not depend on the
        // list's order.
        fun rowOf(id: Int) = (0 until 2).map { list.row(it) }.first { row -> texts(row).any { it.contains(shop.orders[id]!!.no) } }

        rowOf(normal).findViewById<View>(R.id.btn_operation).click()
        // The normal order is tried with WeChat and cancelled, which leaves a pending trade and
        // the order unpaid.
        dialog<PayOrderDialog>().apply { findViewById<View>(R.id.btn_select_we_chat_pay).click(); findViewById<View>(R.id.btn_confirm_pay).click() }
        idleUntil("the WeChat trade") { shop.pendingTrades().size == 1 }
        weChatAnswers(-2)

        rowOf(points).findViewById<View>(R.id.btn_operation).click()
        dialog<ConvertProductDialog>().apply {
            findViewById<EditText>(R.id.et_input_pwd).setText(ShopServer.SEED_PAY_PASSWORD)
            findViewById<View>(R.id.btn_confirm_pay).click()
        }
        // The points order still reaches the success screen after the earlier cancelled WeChat
        // attempt.
        val success = next(screen, PaySuccessActivity::class.java)
        assertEquals("500 points ", success.findViewById<TextView>(R.id.tv_order_sun).text)
        // Only the points order is paid; the normal order stays at status 0.
        assertEquals(listOf(0, 1), listOf(shop.orders[normal]!!.status, shop.orders[points]!!.status))
    }

    @Test
    fun aMemberOrderOfOnlineGoodsIsPaidThroughWeChat() {
        loginAs()
        shop.setUserLevel(ShopServer.REFERRER_PHONE, 1)
        // With sendWay 2 the submit opens PayMemberOrderDialog. With the default 1, the next test
        // gets the payee dialog instead.
        Constant.sendWay = 2
        // settle with no cart ids posts goodsId 9 to buyNow. fromType 1 is passed instead of the
        // default 2.
        val screen = confirm(settle(goodsId = 9), fromType = 1)
        screen.findViewById<View>(R.id.btn_submit_order).click()
        val pay = dialog<PayMemberOrderDialog>()
        assertEquals("¥399.00", pay.findViewById<TextView>(R.id.tv_pay_money).text)
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        weChatAnswers(0)
        assertEquals("¥399.00", next(screen, PaySuccessActivity::class.java).findViewById<TextView>(R.id.tv_order_sun).text)
        // The success screen follows WeChat's answer, but the order is paid only when the shop
        // confirms the pending trade.
        assertTrue(shop.confirmThirdPartyPayment(shop.pendingTrades().single()))
        assertEquals(listOf(1, 1, 2), shop.orders.values.single().let { listOf(it.type, it.status, it.sendWay) })
    }

    @Test
    fun aMemberOrderPaidOfflineShowsThePayeeThenRecordsIHavePaid() {
        loginAs()
        val screen = confirm(settle(goodsId = 9), fromType = 1)
        screen.findViewById<View>(R.id.btn_submit_order).click()
        val info = dialog<PaymentInfoDialog>()
        // The dialog lists the payee's contact and bank details from the server.
        assertTrue(texts(info.window!!.decorView).containsAll(listOf("liming@example.com", "Li Ming", "ICBC", "6222020000001234")))
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.tv_success).visibility)
        info.findViewById<View>(R.id.btn_close).click()
        // Closing the dialog finishes the confirm screen.
        assertTrue(screen.isFinishing)
        val order = shop.orders.values.single()
        // The order is offline and unpaid, with the default sendWay of 1.
        assertEquals(listOf(0, 0, 1), listOf(order.isOnline, order.isPay, order.sendWay))

        OrderDetailActivity.start(screen, order.id.toString())
        val detail = next(screen, OrderDetailActivity::class.java)
        val paid = detail.findViewById<TextView>(R.id.btn_confirm)
        // The detail must load the order before its button reads confirm_pay2.
        idleUntil("the order") { paid.text == detail.getString(R.string.confirm_pay2) }
        paid.click()
        // order is the server's own object, so the wait sees isPay change.
        idleUntil("the payment recorded") { order.isPay == 1 }
        idleUntil("the detail to close") { detail.isFinishing }
    }

    @Test
    fun upgradingShowsTheMemberGoodsOfTheLevelAndSendWayChosen() {
        loginAs()
        val upgrade = launch(UpAgencyActivity::class.java).get()
        upgrade.findViewById<View>(R.id.btn_next).click()
        // Leaving both choices untouched stores level 2 and sendWay 1 in Constant.
        assertEquals(listOf(2, 1), listOf(Constant.level, Constant.sendWay))
        val partner = next(upgrade, MembersOnlyProductActivity::class.java)
        idleUntil("the level 2 goods") { texts(partner.window.decorView).contains("Partner Pack") }
        // Only the level 2 goods are listed.
        assertTrue(texts(partner.window.decorView).none { it == "VIP Gift Box" || it == "Director Pack" })

        // The other choices: premium agency, shipped by the member.
        listOf(R.id.rb_entrust, R.id.rb_normal_agency).forEach { (upgrade.findViewById<View>(it).parent as RadioGroup).getChildAt(1).click() }
        upgrade.findViewById<View>(R.id.btn_next).click()
        // The second choice in each group gives level 3 and sendWay 2.
        assertEquals(listOf(3, 2), listOf(Constant.level, Constant.sendWay))
        val director = next(upgrade, MembersOnlyProductActivity::class.java)
        idleUntil("the level 3 goods") { texts(director.window.decorView).contains("Director Pack") }
        // The level 3 list leaves out the level 2 goods.
        assertTrue("Partner Pack" !in texts(director.window.decorView))
    }
}
