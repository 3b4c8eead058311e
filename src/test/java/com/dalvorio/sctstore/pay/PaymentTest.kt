/*
 * Pays the almond order (2 × ¥39.90 + ¥8.00 = ¥87.80) through WeChat, Alipay and combination
 * payment. It then checks the success screen's two exits, back home or to the order. payDialog
 * logs in, sets the balance, creates the order by submitting and returns the open pay dialog.
 * weChatAnswers delivers WeChat's reply to the app. The order is marked paid only when a test
 * calls confirmThirdPartyPayment on the shop server.
 */
package com.dalvorio.sctstore.pay

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.main.combinationPay.CombinationPayActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.widgits.PayOrderDialog
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** WeChat, Alipay and combination payments of a normal order (two bags of almonds, 87.80 with freight). */
class PaymentTest : PayScreenTest() {

    private val user get() = shop.userByPhone(ShopServer.SEED_PHONE)!!
    /**
     * single() fails unless exactly one order exists, and each test here creates only one.
     */
    private val order get() = shop.orders.values.single()

    /** The order is created and its pay dialog is up, with [way] (R.id.btn_select_*) chosen. */
    private fun payDialog(balance: String = "500.00", way: Int = 0): Pair<ConfirmOrderActivity, PayOrderDialog> {
        loginAs()
        synchronized(shop.lock) { user.balance = BigDecimal(balance) }
        val screen = confirm(settle(listOf(inCart(1, 2))))
        // The balance must be above zero for this wait to end.
        idleUntil("the user's figures") { screen.userCountData.balance.signum() > 0 }
        screen.findViewById<View>(R.id.btn_submit_order).click()
        val pay = dialog<PayOrderDialog>()
        // A way of 0 leaves the dialog's default payment way selected.
        if (way != 0) pay.findViewById<View>(way).click()
        return screen to pay
    }

    /** The timer that opened the success screen leaves no thread behind. */
    private fun timerEnds() = idleUntil("the timer's thread to end") { Thread.getAllStackTraces().keys.none { it.name.startsWith("Timer-") && it.isAlive } }

    @Test
    fun weChatPaysThroughItsSdkAndTheShopConfirms() {
        val (screen, pay) = payDialog(way = R.id.btn_select_we_chat_pay)
        // With WeChat chosen the password field is hidden.
        assertEquals(View.INVISIBLE, pay.findViewById<View>(R.id.et_input_pwd).visibility)
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        // The pay request makes the server record one pending trade, whose id weChatAnswers
        // returns as the prepayId.
        idleUntil("the WeChat trade") { shop.pendingTrades().size == 1 }

        weChatAnswers(0)
        val success = next(screen, PaySuccessActivity::class.java)
        assertEquals("¥87.80", success.findViewById<TextView>(R.id.tv_order_sun).text)
        // After WeChat reports success the confirm screen finishes, yet the order stays unpaid.
        assertTrue(screen.isFinishing)
        // Only the shop's own notice pays the order.
        assertEquals(0, order.status)
        assertTrue(shop.confirmThirdPartyPayment(shop.pendingTrades().single()))
        // WeChat sets payWay to "3" and leaves the balance untouched.
        assertEquals(listOf(1, "3"), listOf(order.status, order.payWay))
        assertEquals("500.00", user.balance.toPlainString())
    }

    @Test
    fun combinationPayTakesTheBalanceAndWeChatTheRest() {
        val (screen, pay) = payDialog(balance = "50.00")
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        val combination = next(screen, CombinationPayActivity::class.java)
        // The combination screen loads the balance itself.
        idleUntil("the balance") { combination.findViewById<TextView>(R.id.tv_balance).text == "Available balance ¥50.00" }
        assertEquals("¥87.80", combination.findViewById<TextView>(R.id.tv_price_sun).text)
        assertEquals("Pay ¥87.80 with balance and WeChat Pay", combination.findViewById<TextView>(R.id.btn_confirm_pay).text)
        combination.findViewById<View>(R.id.btn_confirm_pay).click()
        // The password is checked before any payment way is tried.
        assertEquals(combination.getString(R.string.hint_input_pay_pwd), toast())

        combination.findViewById<EditText>(R.id.et_input_pwd).setText(ShopServer.SEED_PAY_PASSWORD)
        // Alipay first: without the Alipay app its PayTask does not pay.
        allowAlipay()
        combination.findViewById<View>(R.id.btn_select_ali_pay).click()
        assertEquals("Pay ¥87.80 with balance and Alipay", combination.findViewById<TextView>(R.id.btn_confirm_pay).text)
        combination.findViewById<View>(R.id.btn_confirm_pay).click()
        // Alipay's failure shows pay_fail and leaves the screen open for another way.
        idleUntil("Alipay's answer") { toast() == screen.getString(R.string.pay_fail) }
        combination.findViewById<View>(R.id.btn_select_we_chat_pay).click()
        combination.findViewById<View>(R.id.btn_confirm_pay).click()
        // The failed Alipay attempt left one trade, so the WeChat trade makes two.
        idleUntil("the WeChat trade") { shop.pendingTrades().size == 2 }
        weChatAnswers(0)
        next(combination, PaySuccessActivity::class.java)
        // Waits for the thread of the timer that opened the success screen to end before the test
        // goes on.
        timerEnds()
        // The last pending trade is the WeChat one.
        assertTrue(shop.confirmThirdPartyPayment(shop.pendingTrades().last()))
        assertEquals(listOf(1, "0"), listOf(order.status, order.payWay))
        // The whole ¥50.00 balance is used and WeChat covers the other ¥37.80, with payWay "0".
        assertEquals("0.00", user.balance.toPlainString())
    }

    @Test
    fun alipayWithoutTheAlipayAppAndACancelledWeChatPayFail() {
        allowAlipay()
        val (screen, pay) = payDialog(way = R.id.btn_select_ali_pay)
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        idleUntil("Alipay's answer") { toast() == screen.getString(R.string.pay_fail) }
        // The Alipay attempt still created one pending trade.
        assertEquals(1, shop.pendingTrades().size)
        assertFalse(screen.isFinishing)

        // The same order, now with WeChat, cancelled in WeChat.
        pay.findViewById<View>(R.id.btn_select_we_chat_pay).click()
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        idleUntil("the WeChat trade") { shop.pendingTrades().size == 2 }
        // Clears the earlier pay_fail toast, so the next toast() check can only see the WeChat
        // failure.
        ShadowToast.reset()
        weChatAnswers(-2)
        assertEquals(screen.getString(R.string.pay_fail), toast())
        assertTrue(!screen.isFinishing && pay.isShowing)
        // The order stays unpaid and the dialog stays up for another attempt.
        assertEquals(0, order.status)
    }

    @Test
    fun paySuccessLeadsHomeOrToThePaidOrder() {
        loginAs()
        // Goods 3 at ¥88.00 × 2 gives the ¥176.00 passed to the screen.
        val id = placeOrder(settle(listOf(inCart(3, 2))))
        val success = launch(PaySuccessActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity::class.java)
            .putExtra("PAY_AMOUNT", "176.00").putExtra("BUSINESS_ID", "$id")).get()
        assertEquals(listOf("Payment successful", "¥176.00"), listOf(R.id.tv_toolbar_title, R.id.tv_order_sun).map { success.findViewById<TextView>(it).text.toString() })
        success.findViewById<View>(R.id.btn_back_main).click()
        val home = started(success, MainActivity::class.java)
        // Home is brought back to the front of the existing stack instead of being started again
        // on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, home.flags)
        // The fallback is true, so false means the extra was set to false.
        assertFalse(home.getBooleanExtra(MainActivity.OPEN_CART, true))

        success.findViewById<View>(R.id.btn_see_order).click()
        // Seeing the order finishes the success screen and opens the detail for the order id.
        assertTrue(success.isFinishing)
        val detail = next(success, OrderDetailActivity::class.java)
        // The detail is matched by order number once it has loaded.
        idleUntil("the order") { texts(detail.window.decorView).any { it.contains(shop.orders[id]!!.no) } }
    }
}
