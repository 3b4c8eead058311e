/*
 * Checks the after-sales list and detail screens for refunds of paid orders and returns of
 * received lines. Applications are made over HTTP and then rejected, approved or marked received
 * on the stub shop. The detail screen is opened from the list or directly by id, and its operation
 * button changes with the state: cancel while waiting, modify after a rejection, and none after an
 * approved refund. An approved return also needs a courier and tracking number sent back before
 * the shop receives the goods.
 */
package com.dalvorio.sctstore.orders

import android.app.Activity
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.ui.me.refund.RefundListActivity
import com.dalvorio.sctstore.ui.me.selectLogisticsCompany.SelectLogisticsCompanyActivity
import com.dalvorio.sctstore.ui.me.refundDetail.RefundDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RefundTest : OrdersTest() {

    /**
     * Applies to refund a whole paid order. The id returned is the first one shop.afterSaleIds()
     * gives, so both helpers rely on that being the application just made.
     */
    private fun Customer.refund(orderId: Int): Int {
        call("order/drawBack", "orderId" to orderId, "reason" to "No longer needed", "remark" to "Bought twice")
        return shop.afterSaleIds().first()
    }

    /**
     * Applies to return a single received line, the order's first, which is the first good
     * ordered.
     */
    private fun Customer.returnOf(orderId: Int): Int {
        call("order/applyBackGoods", "orderDetailId" to shop.orders[orderId]!!.lines[0].id, "reason" to "Item damaged", "remark" to "Cracked")
        return shop.afterSaleIds().first()
    }

    /**
     * With an id, the screen is started from the app; without one, it is the detail that [from]
     * started. Either way, it waits for the after-sale number to load.
     */
    private fun detail(id: Int? = null, from: Activity? = null): RefundDetailActivity {
        id?.let { RefundDetailActivity.start(app, "$it") }
        return next(RefundDetailActivity::class.java, from).also { idleUntil("the after-sale") { it.text(R.id.tv_refund_num).isNotEmpty() } }
    }

    @Test
    fun afterSalesAreListedAndAnApprovedReturnIsSentBack() {
        val buyer = customer()
        val refund = buyer.refund(buyer.order(1 to "Salted").also { buyer.pay(it) })
        val rejected = buyer.refund(buyer.order(3 to "A").also { buyer.pay(it) }).also { shop.rejectAfterSale(it, "Already packed") }
        val order = buyer.completedOrder(5 to "24cm,Black", 6 to "White")
        // Four orders give three after-sales: one waiting, one rejected and one approved return.
        val back = buyer.returnOf(order).also { shop.approveAfterSale(it) }

        val list = launch(RefundListActivity::class.java).get()
        idleUntil("three after-sales") { list.list().adapter!!.itemCount == 3 }
        // Finds a list row by the number of the order the after-sale belongs to.
        fun status(id: Int) = list.list().rowWith(no(shop.afterSales[id]!!.orderId)).text(R.id.tv_status)
        assertEquals(listOf(R.string.refund_wait_check, R.string.refund_reject, R.string.pass_and_input_logistics).map { list.getString(it) },
            listOf(refund, rejected, back).map { status(it) })
        list.list().rowWith(no(order)).tap(R.id.btn_see_detail)

        val screen = detail(from = list)
        // The approved return shows the pan's ¥199.00 as the refund and a return address that
        // begins with Warehouse 3.
        assertEquals(listOf(screen.getString(R.string.pass_and_send_product), "¥199.00"), listOf(screen.text(R.id.tv_order_status), screen.text(R.id.tv_refund_sun)))
        assertTrue(screen.text(R.id.tv_user_address).startsWith("Warehouse 3"))
        // Submitting checks the courier first and the tracking number second, each with its own
        // toast.
        screen.tap(R.id.btn_submit)
        assertEquals(screen.getString(R.string.logistics_company), toast())
        screen.tap(R.id.btn_select_logistics_company)
        SelectLogisticsCompanyActivity.start(null)
        pickCourier(screen, "ZTO Express")
        assertEquals("ZTO Express", screen.text(R.id.btn_select_logistics_company))
        screen.tap(R.id.btn_submit)
        assertEquals(screen.getString(R.string.logistics_num), toast())
        screen.type(R.id.et_logistics_num, "ZT123456")
        screen.tap(R.id.btn_submit)
        idleUntil("the goods sent back") { screen.text(R.id.tv_order_status) == screen.getString(R.string.wait_merchant_receive_product) }
        val sale = shop.afterSales[back]!!
        // The shop stores status 7 with the chosen courier and tracking number.
        assertEquals(listOf<Any>(7, "ZTO Express", "ZT123456"), listOf(sale.status, sale.kdName, sale.kdOrderNo))

        // After the shop receives the goods, a freshly opened detail shows the refund text with
        // 199.00 filled in.
        shop.receiveReturnGoods(back)
        assertEquals(String.format(screen.getString(R.string.merchant_receive_and_refund_money), "199.00"), detail(back).text(R.id.tv_status_content))
    }

    @Test
    fun openApplicationsAreCancelledAndRejectedOnesModified() {
        val buyer = customer()
        val paid = buyer.order(1 to "Plain").also { buyer.pay(it) }
        val refund = buyer.refund(paid)
        val order = buyer.completedOrder(2 to "Large")
        val back = buyer.returnOf(order)

        var screen = detail(refund)
        assertEquals(screen.getString(R.string.refund_apply_and_wait), screen.text(R.id.tv_status_content))
        // Cancelling the waiting refund closes the application and leaves the order at status 1.
        // Cancelling the return later leaves its order at 100.
        screen.tap(R.id.btn_operation)
        idleUntil("the refund cancelled") { screen.isFinishing }
        assertEquals(listOf(true, 1), listOf(shop.afterSales[refund]!!.closed, shop.orders[paid]!!.status))

        screen = detail(back)
        screen.tap(R.id.btn_operation)
        idleUntil("the return cancelled") { screen.isFinishing }
        assertEquals(listOf(true, 100), listOf(shop.afterSales[back]!!.closed, shop.orders[order]!!.status))

        // The same paid order can be applied for again after a cancel. The rejected application
        // offers modify_apply, which opens that order's detail.
        screen = detail(buyer.refund(paid).also { shop.rejectAfterSale(it, "Already packed") })
        assertEquals(listOf(R.string.you_apply_not_pass, R.string.modify_apply).map { screen.getString(it) }, listOf(screen.text(R.id.tv_order_status), screen.text(R.id.btn_operation)))
        screen.tap(R.id.btn_operation)
        assertEquals("$paid", screen.started(OrderDetailActivity::class.java).getStringExtra(OrderDetailActivity.ORDER_ID))

        // An approved refund shows the success text with 47.90 and has no operation button.
        screen = detail(buyer.refund(paid).also { shop.approveAfterSale(it) })
        assertEquals(String.format(screen.getString(R.string.refund_success_and_money), "47.90"), screen.text(R.id.tv_status_content))
        assertFalse(screen.shown(R.id.btn_operation))
    }
}
