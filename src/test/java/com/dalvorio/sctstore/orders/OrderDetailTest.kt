/*
 * Opens the order detail screen for orders placed over HTTP, checks the labels it fills, and then
 * drives its bottom buttons btn_confirm and btn_cancel. Their action follows the order's state:
 * pay or cancel when unpaid, report the payment or view payment info for a member order, confirm
 * receipt when shipped, and evaluate when completed. Results are checked on the shop's stored
 * order, on the screen's texts, or on the activity it starts or whether it closes.
 */
package com.dalvorio.sctstore.orders

import android.graphics.Rect
import android.view.View
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.applyRefund.ApplyRefundActivity
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterActivity
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.widgits.ConfirmReceiveDialog
import com.dalvorio.sctstore.widgits.PayOrderDialog
import com.dalvorio.sctstore.widgits.PaymentInfoDialog
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OrderDetailTest : OrdersTest() {

    /**
     * Waits until the number field ends with the order's number, so an empty or stale screen is
     * not read, and checks that the status view is really on screen.
     */
    private fun open(orderId: Int): OrderDetailActivity {
        OrderDetailActivity.start(app, "$orderId")
        return next(OrderDetailActivity::class.java).also {
            idleUntil("the order") { it.text(R.id.tv_detail_number).endsWith(no(orderId)) }
            assertTrue(it.findViewById<View>(R.id.tv_order_status).getGlobalVisibleRect(Rect()))
        }
    }

    @Test
    fun theDetailShowsTheOrderIsReceivedAndOneProductGoesToAfterSale() {
        val buyer = customer()
        // Almonds plus the pan, paid by balance and shipped, so the detail opens in the delivered
        // state.
        val id = buyer.order(1 to "Salted", 5 to "24cm,Black").also { buyer.pay(it); shop.shipOrder(it) }
        val screen = open(id)
        // The tracking number is built from the id, so id 7 gives SF1000000007. With +¥0.00
        // postage, the sum and the amount to pay are both ¥238.90.
        assertEquals(listOf(screen.getString(R.string.delivered), "Zhang Wei ${ShopServer.SEED_PHONE}", "Beijing Beijing City Chaoyang 1 Jianguo Road",
            "¥238.90", "+¥0.00", "¥238.90", screen.getString(R.string.pay_type) + screen.getString(R.string.balance_pay), "SF Express", "SF${1000000000L + id}",
            "238" + screen.getString(R.string.integral) + "6" + screen.getString(R.string.token)),
            listOf(R.id.tv_order_status, R.id.tv_user_name_and_phone, R.id.tv_user_address, R.id.tv_sun, R.id.tv_postage, R.id.tv_need_pay,
                R.id.tv_detail_pay_way, R.id.tv_logistics_company, R.id.tv_logistics_num, R.id.tv_send).map { screen.text(it) })
        val goods = screen.list()
        assertTrue(texts(goods.rowWith("Cast Iron Pan")).containsAll(listOf("24cm,Black", "¥199.00", "x1")))
        // Before receipt, the almonds row has no operation button.
        assertFalse(goods.rowWith("Roasted Almonds").shown(R.id.btn_operation))

        screen.tap(R.id.btn_confirm)
        val receive = dialog<ConfirmReceiveDialog>()
        // Without a password, the dialog only shows the hint toast.
        receive.tap(R.id.btn_confirm)
        assertEquals(screen.getString(R.string.hint_input_pay_password), toast())
        receive.type(R.id.et_input_pwd, ShopServer.SEED_PAY_PASSWORD)
        receive.tap(R.id.btn_confirm)
        idleUntil("the order completed") { screen.text(R.id.tv_order_status) == screen.getString(R.string.completed) }
        assertEquals(100, shop.orders[id]!!.status)

        // Once the order is completed, each line gets an after-sale button. The pan is lines[1]
        // because it was the second good ordered. REFUND_TYPE is read with a default of 1, so the
        // 2 must come from the extra.
        assertEquals(screen.getString(R.string.apply_after_sale), goods.rowWith("Cast Iron Pan").text(R.id.btn_operation))
        goods.rowWith("Cast Iron Pan").tap(R.id.btn_operation)
        val apply = screen.started(ApplyRefundActivity::class.java)
        assertEquals(listOf("$id", 2, "${shop.orders[id]!!.lines[1].id}"),
            listOf(apply.getStringExtra("ORDER_ID"), apply.getIntExtra("REFUND_TYPE", 1), apply.getStringExtra("PRODUCT_ID")))
        // On a completed order, btn_cancel leads to the evaluation centre.
        screen.tap(R.id.btn_cancel)
        screen.started(EvaluateCenterActivity::class.java)
    }

    @Test
    fun unpaidOrdersArePaidOrCancelledAndOfflineOnesReportedOrRefused() {
        val buyer = customer()
        val toPay = buyer.order(3 to "A")
        val toCancel = buyer.order(2 to "Small")
        // A member order paid offline, which the referrer can later refuse.
        val offline = buyer.memberOrder()

        var screen = open(toPay)
        assertEquals(screen.getString(R.string.wait_pay_order) to "¥96.00", screen.text(R.id.tv_order_status) to screen.text(R.id.tv_need_pay))
        screen.tap(R.id.btn_confirm)
        dialog<PayOrderDialog>().run { type(R.id.et_input_pwd, ShopServer.SEED_PAY_PASSWORD); tap(R.id.btn_confirm_pay) }
        idleUntil("the pay success screen") { shadowOf(screen).peekNextStartedActivity() != null }
        screen.started(PaySuccessActivity::class.java)
        assertEquals(1, shop.orders[toPay]!!.status)

        screen = open(toCancel)
        // Cancelling an unpaid order closes the screen and stores -1.
        screen.tap(R.id.btn_cancel)
        idleUntil("the screen closed") { screen.isFinishing }
        assertEquals(-1, shop.orders[toCancel]!!.status)

        screen = open(offline)
        // For the offline order, btn_cancel shows the payee info. btn_confirm reports the payment,
        // which closes the screen and stores isPay 1.
        screen.tap(R.id.btn_cancel)
        assertEquals("liming@example.com", dialog<PaymentInfoDialog>().text(R.id.tv_ali_account))
        dialog<PaymentInfoDialog>().dismiss()
        screen.tap(R.id.btn_confirm)
        idleUntil("the screen closed") { screen.isFinishing }
        assertEquals(1, shop.orders[offline]!!.isPay)

        // The referrer refuses through the API. Because customer() also logged the app in as the
        // referrer, the login is set again with loginAs() before the screen is reopened.
        customer(ShopServer.REFERRER_PHONE, ShopServer.REFERRER_PASSWORD).call("order/refuPay", "orderId" to offline, "reason" to "No money arrived")
        loginAs()
        screen = open(offline)
        // A refused payment shows the failure status, the reason after R.string.reject_reason, and
        // a shown btn_cancel2.
        assertEquals(screen.getString(R.string.under_line_pay_fail), screen.text(R.id.tv_order_status))
        assertEquals(screen.getString(R.string.reject_reason) + "No money arrived", screen.text(R.id.tv_reject))
        assertTrue(screen.shown(R.id.btn_cancel2))
    }
}
