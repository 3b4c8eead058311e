/*
 * Covers the referrer's side of member orders. The buyer places them and reports paying offline;
 * the referrer, now logged in, sees them in the list of orders to ship. The detail screen confirms
 * the money, reports an abnormal payment with a reason, or ships with a chosen courier and
 * tracking number, and the results are checked on the shop's stored order. Whether the shipping
 * form appears follows the order's sendWay.
 */
package com.dalvorio.sctstore.orders

import android.view.View
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.sendOrder.SendOrderActivity
import com.dalvorio.sctstore.ui.me.sendOrderDetail.SendOrderDetailActivity
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The seed user's member orders are paid offline to the referrer, who confirms the money and ships them. */
class SendOrderTest : OrdersTest() {

    /** Member orders the buyer says are paid; then the referrer's list of orders to ship. */
    private fun paidOffline(vararg sendWays: Int): Pair<SendOrderActivity, List<Int>> {
        val buyer = customer()
        // Each sendWay gives one member order, which the buyer reports as paid through
        // order/userPay.
        val ids = sendWays.map { buyer.memberOrder(sendWay = it).also { id -> buyer.call("order/userPay", "orderId" to id) } }
        // Logs the app in as the referrer too, so the list opens as the referrer. It then waits
        // until exactly one row per order is listed.
        customer(ShopServer.REFERRER_PHONE, ShopServer.REFERRER_PASSWORD, ShopServer.REFERRER_PAY_PASSWORD)
        val list = launch(SendOrderActivity::class.java).get()
        idleUntil("the orders to check") { list.list().adapter!!.itemCount == ids.size }
        return list to ids
    }

    private fun open(list: SendOrderActivity, orderId: Int): SendOrderDetailActivity {
        list.list().rowWith(no(orderId)).tap(R.id.cl_container)
        // Waits for the buyer's name to fill, then idles once more so that buttons shown after the
        // load are in place before the test reads them.
        return next(SendOrderDetailActivity::class.java, list).also { idleUntil("the order") { it.text(R.id.tv_user_name).isNotEmpty() }; idle() }
    }

    @Test
    fun theMoneyIsConfirmedAndTheOrderShipped() {
        val (list, ids) = paidOffline(2, 2)
        // Without a network the detail's loading dialog goes with the error.
        list.list().rowWith(no(ids[0])).tap(R.id.cl_container)
        offline { next(SendOrderDetailActivity::class.java, list) }
        idleUntil("the network error") { toast() == list.getString(R.string.network_unusual) }
        // The loading dialog is gone, and the row still shows the order awaiting the money, the
        // product and ¥399.00.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(texts(list.list().rowWith(no(ids[0]))).containsAll(listOf(list.getString(R.string.wait_receive_money), "VIP Gift Box", "¥399.00")))

        val screen = open(list, ids[0])
        assertEquals("Zhang Wei" to ShopServer.SEED_PHONE, screen.text(R.id.tv_user_name) to screen.text(R.id.tv_user_phone))
        // The ship button appears only after the money is confirmed, which stores status 1.
        assertFalse(screen.shown(R.id.btn_confirm_send))
        screen.tap(R.id.btn_confirm_receipt)
        idleUntil("the money confirmed") { screen.shown(R.id.btn_confirm_send) }
        assertEquals(1, shop.orders[ids[0]]!!.status)

        screen.tap(R.id.btn_confirm_send)
        // Shipping checks the courier first and the tracking number second, each with its own
        // toast.
        assertEquals(screen.getString(R.string.logistics_company), toast())
        screen.tap(R.id.btn_select_logistics_company)
        pickCourier(screen, "EMS")
        screen.tap(R.id.btn_confirm_send)
        assertEquals(screen.getString(R.string.logistics_num), toast())
        screen.type(R.id.et_input_logistics_num, "EMS0001")
        screen.tap(R.id.btn_confirm_send)
        // After shipping, the courier picker is disabled, and the shop stores status 2, the
        // courier and the number.
        idleUntil("the order shipped") { !screen.findViewById<View>(R.id.btn_select_logistics_company).isEnabled }
        val order = shop.orders[ids[0]]!!
        assertEquals(listOf<Any>(2, "EMS", "EMS0001", "EMS"), listOf(order.status, order.kdName, order.kdOrderNo, screen.text(R.id.btn_select_logistics_company)))

        // btn_send switches the list to shipped orders, where only this one appears.
        list.tap(R.id.btn_send)
        idleUntil("the shipped tab") { list.list().adapter!!.itemCount == 1 }
        assertEquals(list.getString(R.string.delivered), list.list().rowWith(order.no).text(R.id.tv_order_type))
    }

    @Test
    fun anAbnormalPaymentNeedsAReasonAndOrdersShippedByThePlatformHaveNoForm() {
        val (list, ids) = paidOffline(2, 1)
        var screen = open(list, ids[0])
        // An abnormal report without a reason only shows a toast. With a reason, the screen closes
        // and isPay 2 is stored together with the reason.
        screen.tap(R.id.btn_receipt_abnormal)
        assertEquals(screen.getString(R.string.reason), toast())
        screen.type(R.id.et_input_abnormal, "Nothing arrived")
        screen.tap(R.id.btn_receipt_abnormal)
        idleUntil("the screen closed") { screen.isFinishing }
        assertEquals(2 to "Nothing arrived", shop.orders[ids[0]]!!.isPay to shop.orders[ids[0]]!!.reason)

        screen = open(list, ids[1])
        // For the sendWay 1 order, confirming the money stores status 1, but neither the ship
        // button nor the courier picker is shown.
        screen.tap(R.id.btn_confirm_receipt)
        idleUntil("the money confirmed") { shop.orders[ids[1]]!!.status == 1 }
        // Lets the screen handle the reply after the shop's status changes, before visibility is
        // read.
        idle()
        assertFalse(screen.shown(R.id.btn_confirm_send) || screen.shown(R.id.btn_select_logistics_company))
    }
}
