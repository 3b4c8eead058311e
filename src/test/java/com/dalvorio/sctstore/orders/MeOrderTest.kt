/*
 * Drives the order list screen against the stub shop. A Customer places and moves orders over
 * HTTP, the screen is opened on a status, and rows found by order number are tapped to pay,
 * confirm receipt, cancel, open the detail, refund or evaluate. Each outcome is checked on the
 * shop's stored order and on what the screen shows or starts next. Tabs, the normal/points popup
 * and paging decide which rows the adapter holds, so every step waits with idleUntil before it
 * reads rows.
 */
package com.dalvorio.sctstore.orders

import android.support.design.widget.TabLayout
import android.view.View
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.applyRefund.ApplyRefundActivity
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterActivity
import com.dalvorio.sctstore.ui.me.message.MessageListActivity
import com.dalvorio.sctstore.ui.me.order.MeOrderActivity
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.widgits.ConfirmReceiveDialog
import com.dalvorio.sctstore.widgits.ConvertProductDialog
import com.dalvorio.sctstore.widgits.PayMemberOrderDialog
import com.dalvorio.sctstore.widgits.PayOrderDialog
import com.dalvorio.sctstore.widgits.PaymentInfoDialog
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class MeOrderTest : OrdersTest() {

    /**
     * Starts the screen through its own start() with [status] and launches the activity the app
     * recorded. It returns only once tv_no_content has left GONE, which is how the first load is
     * detected before any row is read.
     */
    private fun open(status: Int): MeOrderActivity {
        MeOrderActivity.start(app, status)
        return next(MeOrderActivity::class.java).also { idleUntil("the orders") { it.findViewById<View>(R.id.tv_no_content).visibility != View.GONE } }
    }

    /**
     * Rows are looked up by the order number the shop stored, so the lookup does not depend on
     * where the row sits in the list.
     */
    private fun MeOrderActivity.row(orderId: Int) = list().rowWith(no(orderId))
    /**
     * A getter, so each use fetches the seed user again, and a balance or integral read after a
     * payment shows the new value; the !! fails the test if the seed phone has no user.
     */
    private val seed get() = shop.userByPhone(ShopServer.SEED_PHONE)!!

    @Test
    fun myOrdersArePaidCancelledReceivedAndOpened() {
        val buyer = customer()
        val unpaid = buyer.order(1 to "Salted", 3 to "A")
        val other = buyer.order(2 to "Small")
        val shipped = buyer.order(6 to "White").also { buyer.pay(it); shop.shipOrder(it) }
        // Taken before paying so the drop can be checked against the order's total plus feight.
        val balance = seed.balance
        val screen = open(-1)

        assertTrue(texts(screen.row(unpaid)).containsAll(listOf(screen.getString(R.string.wait_pay_order), "¥127.90", "Roasted Almonds 500g")))
        screen.row(unpaid).tap(R.id.btn_operation)
        val pay = dialog<PayOrderDialog>()
        // Confirming with an empty password only shows the hint toast.
        pay.tap(R.id.btn_confirm_pay)
        assertEquals(screen.getString(R.string.hint_input_pay_pwd), toast())
        pay.type(R.id.et_input_pwd, ShopServer.SEED_PAY_PASSWORD)
        pay.tap(R.id.btn_confirm_pay)
        // Paying finishes asynchronously, so the test waits until a started activity is recorded
        // before checking that it is the pay success screen.
        idleUntil("the pay success screen") { shadowOf(screen).peekNextStartedActivity() != null }
        screen.started(PaySuccessActivity::class.java)
        val order = shop.orders[unpaid]!!
        assertEquals(1, order.status)
        // The stored status becomes 1 and the balance falls by total plus feight: with 1000.00
        // before, a total of 120.00 and feight 7.90, 872.10 is left.
        assertEquals(balance - order.total - order.feight, seed.balance)

        screen.row(shipped).tap(R.id.btn_operation)
        // Receipt needs the pay password in the confirm dialog, and the shop then marks the
        // shipped order 100.
        dialog<ConfirmReceiveDialog>().run { type(R.id.et_input_pwd, ShopServer.SEED_PAY_PASSWORD); tap(R.id.btn_confirm) }
        idleUntil("the order received") { shop.orders[shipped]!!.status == 100 }

        // On an unpaid row, btn_operation2 cancels at once and the shop stores -1. The row's
        // cancelled label is awaited as a separate step after the server change.
        screen.row(other).tap(R.id.btn_operation2)
        idleUntil("the order cancelled") { shop.orders[other]!!.status == -1 }
        idleUntil("the list to show it cancelled") { texts(screen.row(other)).contains(screen.getString(R.string.canceled)) }

        // Tapping the row body, not a button, opens the detail with the order id passed as a
        // string extra.
        screen.row(unpaid).tap(R.id.cl_container)
        assertEquals("$unpaid", screen.started(OrderDetailActivity::class.java).getStringExtra(OrderDetailActivity.ORDER_ID))
    }

    @Test
    fun tabsKindsAndPagesChooseTheOrdersShown() {
        val buyer = customer()
        // Eleven normal orders plus the others fill more than one page. The first load stops at 10
        // rows, and loading more brings the adapter to 12.
        repeat(11) { buyer.order(6 to "White") }
        val points = buyer.order(7 to "White", type = 2)
        val paid = buyer.order(1 to "Plain").also { buyer.pay(it) }
        val done = buyer.completedOrder(3 to "AA")
        val screen = open(0)
        val list = screen.list()
        idleUntil("page 1") { list.adapter!!.itemCount == 10 }
        screen.findViewById<BGARefreshLayout>(R.id.rl_refresh).beginLoadingMore()
        idleUntil("page 2") { list.adapter!!.itemCount == 12 }
        // The badge shows the number of the seed's messages with read == 0, so three unread
        // messages show "3".
        assertEquals("${shop.messages.count { it.userId == seed.id && it.read == 0 }}", screen.text(R.id.tv_message_num))
        screen.tap(R.id.btn_message)
        screen.started(MessageListActivity::class.java)

        // The toolbar title opens a popup that chooses the order kind. Picking points leaves only
        // the type 2 order, priced at 300 points, and renames the title.
        screen.tap(R.id.tv_toolbar_title)
        shadowOf(app).latestPopupWindow.contentView.tap(R.id.btn_integral)
        idleUntil("only points orders") { list.adapter!!.itemCount == 1 }
        assertTrue(texts(screen.row(points)).contains("300" + screen.getString(R.string.integral)))
        assertEquals(screen.getString(R.string.integral_product), screen.text(R.id.tv_toolbar_title))
        // Switches back to normal orders before the tabs are used.
        screen.tap(R.id.tv_toolbar_title)
        shadowOf(app).latestPopupWindow.contentView.tap(R.id.btn_normal)

        val tabs = screen.findViewById<TabLayout>(R.id.tl_order_state)
        // Tab index 2 holds the paid order alone. Its operation button opens the refund screen
        // with the id under the plain "ORDER_ID" key.
        tabs.getTabAt(2)!!.select()
        idleUntil("the paid order") { list.adapter!!.itemCount == 1 }
        screen.row(paid).tap(R.id.btn_operation)
        assertEquals("$paid", screen.started(ApplyRefundActivity::class.java).getStringExtra("ORDER_ID"))

        // On tab 4, the completed order's second button carries R.string.Bask_in_a_single and
        // opens the evaluation centre.
        tabs.getTabAt(4)!!.select()
        assertEquals(screen.getString(R.string.Bask_in_a_single), screen.row(done).text(R.id.btn_operation2))
        screen.row(done).tap(R.id.btn_operation2)
        screen.started(EvaluateCenterActivity::class.java)

        // Opened on the completed status, the last tab is chosen.
        val completed = open(100)
        assertEquals(4, completed.findViewById<TabLayout>(R.id.tl_order_state).selectedTabPosition)
        idleUntil("the completed order") { completed.list().adapter!!.itemCount == 1 }
    }

    @Test
    fun memberAndPointsOrdersPayInTheirOwnDialogs() {
        val buyer = customer()
        val points = buyer.order(7 to "White", type = 2)
        val offline = buyer.memberOrder()
        // The member order placed before the referrer's level is set to 0 later shows payment
        // info. The one placed after it opens the member pay dialog instead.
        shop.setUserLevel(ShopServer.REFERRER_PHONE, 0)
        val online = buyer.memberOrder()
        val screen = open(0)

        screen.row(points).tap(R.id.btn_operation)
        val convert = dialog<ConvertProductDialog>()
        // The dialog shows 1000; after paying, the seed's integral is 700, which is that 1000 less
        // the row's 300.
        assertEquals("1000", convert.text(R.id.tv_integral_sun))
        convert.type(R.id.et_input_pwd, "000000")
        convert.tap(R.id.btn_confirm_pay)
        // The shop refuses the wrong password, its message becomes the toast, and the order stays
        // at status 0.
        idleUntil("the wrong password refused") { toast() == "wrong pay password" }
        assertEquals(0, shop.orders[points]!!.status)
        convert.type(R.id.et_input_pwd, ShopServer.SEED_PAY_PASSWORD)
        convert.tap(R.id.btn_confirm_pay)
        idleUntil("the points order paid") { shadowOf(screen).peekNextStartedActivity() != null }
        screen.started(PaySuccessActivity::class.java)
        assertEquals(BigDecimal("700"), seed.integral)

        // For the offline order, btn_operation2 opens the payee's Alipay account and bank number.
        // btn_operation then reports the payment, which sets isPay to 1 and turns the row to
        // awaiting the money.
        assertEquals(screen.getString(R.string.payment_info), screen.row(offline).text(R.id.btn_operation2))
        screen.row(offline).tap(R.id.btn_operation2)
        val info = dialog<PaymentInfoDialog>()
        assertEquals("liming@example.com" to "6222020000001234", info.text(R.id.tv_ali_account) to info.text(R.id.tv_bank_num))
        info.dismiss()
        screen.row(offline).tap(R.id.btn_operation)
        idleUntil("the offline payment reported") { shop.orders[offline]!!.isPay == 1 }
        idleUntil("the order awaiting the check") { texts(screen.row(offline)).contains(screen.getString(R.string.wait_receive_money)) }

        // Counting pending trades first shows that opening the member pay dialog for ¥399.00 adds
        // exactly one trade at the shop.
        val trades = shop.pendingTrades().size
        screen.row(online).tap(R.id.btn_operation)
        idleUntil("the member pay dialog") { shows<PayMemberOrderDialog>() }
        assertEquals("¥399.00", dialog<PayMemberOrderDialog>().text(R.id.tv_pay_money))
        assertEquals(trades + 1, shop.pendingTrades().size)
    }
}
