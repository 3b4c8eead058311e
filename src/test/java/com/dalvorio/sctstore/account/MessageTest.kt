/*
 * Checks MessageListActivity with twelve messages seeded for the logged-in user. It expects a
 * first page of ten with the newest first, a second page of two, and a no-more-data toast on the
 * third load. Tapping a message's detail button must open the refund or order screen for its
 * source id and mark the message read on the server.
 */
package com.dalvorio.sctstore.account

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.message.MessageListActivity
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.ui.me.refundDetail.RefundDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageTest : AccountScreenTest() {

    @Test
    fun pagesOfMessagesAndATapMarksItReadAndOpensItsSource() {
        loginAs()
        val u = seed()
        synchronized(shop.lock) {
            for (i in 1..11) shop.message(u.id, 1, "Order $i placed", 500 + i)
            shop.message(u.id, 3, "Refund of order 11 paid", 777)
        }
        val controller = launch(MessageListActivity::class.java)
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_list)
        val title = screen.findViewById<TextView>(R.id.tv_toolbar_title)
        // The title counts all twelve messages, not just the ten loaded.
        idleUntil("the first page") { list.adapter!!.itemCount == 10 && title.text == "Messages (12)" }
        assertEquals(listOf(str(R.string.refund_success), "Refund of order 11 paid"), texts(list.row(0)).take(2))

        screen.findViewById<BGARefreshLayout>(R.id.rl_refresh).beginLoadingMore()
        idleUntil("the second page") { list.adapter!!.itemCount == 12 }
        assertEquals(listOf(str(R.string.send_success), "Order 1 placed"), texts(list.row(11)).take(2))
        // Runs the refresh layout's delayed end of the previous load before the next load starts.
        later()
        screen.findViewById<BGARefreshLayout>(R.id.rl_refresh).beginLoadingMore()
        idleUntil("the end of the list") { toast() == str(R.string.no_more_data) }
        assertEquals(12, list.adapter!!.itemCount)

        list.row(0).findViewById<View>(R.id.btn_see_detail).performClick()
        val refund = nextIntent(screen)!!
        assertEquals(RefundDetailActivity::class.java.name, refund.component!!.className)
        // A type 3 message opens the refund screen with its seeded id, 777. Type 1 opens the order
        // screen, here with 500 + 1 = 501 for the oldest message in the last row.
        assertEquals("777", refund.getStringExtra(RefundDetailActivity.ORDER_ID))
        list.row(11).findViewById<View>(R.id.btn_see_detail).performClick()
        val order = nextIntent(screen)!!
        assertEquals(OrderDetailActivity::class.java.name, order.component!!.className)
        assertEquals("501", order.getStringExtra(OrderDetailActivity.ORDER_ID))
        idleUntil("both marked read") { synchronized(shop.lock) { shop.messages.count { it.read == 1 } } == 2 }

        // Back from the detail, the count and the first page load again.
        controller.pause().resume()
        // With two of the twelve read, the title shows 10, so the count is of unread messages.
        idleUntil("the new count") { title.text == "Messages (10)" && list.adapter!!.itemCount == 10 }
    }
}
