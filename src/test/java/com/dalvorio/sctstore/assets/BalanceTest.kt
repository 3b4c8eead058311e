/*
 * Drives the balance screen's recharge dialog and the balance ledger against the shop server. No
 * WeChat or Alipay app is involved. The test confirms pending trades on the server itself and
 * posts BusEventWeChatPay by hand, then checks the balance text, the dialog and the toasts. The
 * ledger part adds entries under shop.lock and pulls pages by calling the refresh layout's
 * load-more callback directly. Page sizes show as adapter counts, and the end of the ledger shows
 * as the no_more_data toast.
 */
package com.dalvorio.sctstore.assets

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.ui.common.BusEventWeChatPay
import com.dalvorio.sctstore.ui.me.balance.MeBalanceActivity
import com.dalvorio.sctstore.ui.me.balanceDetail.BalanceDetailActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.dalvorio.stubserver.ShopServer
import com.yanzhenjie.permission.Permission
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

class BalanceTest : ScreenTest() {

    @Test
    fun aWeChatRechargeRaisesTheBalanceAndShowsInTheLedger() {
        loginAs()
        val screen = launch(MeBalanceActivity::class.java).get()
        val balance = screen.findViewById<TextView>(R.id.tv_balance)
        // The seed user's balance, shown with two decimals.
        idleUntil("the balance") { balance.text.toString() == "500.00" }

        screen.findViewById<TextView>(R.id.btn_recharge).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.btn_we_chat_pay).performClick()
        // Paying with no amount only gives the prompt and creates no trade.
        assertEquals(screen.getString(R.string.input_recharge_money), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.et_input_money).setText("88.50")
        dialog.findViewById<TextView>(R.id.btn_we_chat_pay).performClick()
        idleUntil("the WeChat trade") { shop.pendingTrades().size == 1 }

        // WeChat confirms the payment to the shop, then hands the result back as WXPayEntryActivity posts it.
        assertTrue(shop.confirmThirdPartyPayment(shop.pendingTrades()[0]))
        EventBus.getDefault().post(BusEventWeChatPay(true))
        // 500.00 plus the 88.50 recharge gives 588.50.
        idleUntil("the new balance") { balance.text.toString() == "588.50" }
        assertFalse(dialog.isShowing)
        assertEquals(screen.getString(R.string.success), ShadowToast.getTextOfLatestToast())

        // Ten older entries make the ledger two pages long.
        synchronized(shop.lock) { repeat(10) { shop.addLedger(shop.userByPhone(ShopServer.SEED_PHONE)!!, "balance", 2, "Order payment $it", BigDecimal("-1.00")) } }
        screen.findViewById<TextView>(R.id.btn_toolbar_right).performClick()
        val detail = launch(BalanceDetailActivity::class.java, shadowOf(screen).nextStartedActivity).get()
        val list = detail.findViewById<RecyclerView>(R.id.rv_list)
        // Pages hold ten rows, so the first page is ten of the ledger's twelve entries: the ten
        // added, the recharge and one older entry.
        idleUntil("the first page") { list.adapter!!.itemCount == 10 }
        detail.onBGARefreshLayoutBeginLoadingMore(null)
        idleUntil("the second page") { list.adapter!!.itemCount == 12 }
        // Row 10 opens page two and is the recharge, which is older than the ten entries just
        // added. Newest entries come first.
        assertEquals(listOf("Recharge", "88.50"), texts(list.row(10)).take(2))
        // The empty third page is asked for again once it has rows.
        detail.onBGARefreshLayoutBeginLoadingMore(null)
        idleUntil("the end") { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.no_more_data) }
        // Ten more entries make 22 in all, so page three now has rows 21 and 22.
        synchronized(shop.lock) { repeat(10) { shop.addLedger(shop.userByPhone(ShopServer.SEED_PHONE)!!, "balance", 2, "Order payment $it", BigDecimal("-1.00")) } }
        detail.onBGARefreshLayoutBeginLoadingMore(null)
        // 12 rows plus the 2 on page three gives 14.
        idleUntil("the third page") { list.adapter!!.itemCount == 14 }
    }

    @Test
    fun aCancelledWeChatPaymentChangesNothingAndAlipayIsAskedForAsAlipay() {
        loginAs()
        val screen = launch(MeBalanceActivity::class.java).get()
        val balance = screen.findViewById<TextView>(R.id.tv_balance)
        idleUntil("the balance") { balance.text.toString() == "500.00" }
        screen.findViewById<TextView>(R.id.btn_recharge).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input_money).setText("20")
        dialog.findViewById<TextView>(R.id.btn_we_chat_pay).performClick()
        idleUntil("the WeChat trade") { shop.pendingTrades().size == 1 }
        // A failed result leaves the dialog open for another try, and the balance is unchanged.
        EventBus.getDefault().post(BusEventWeChatPay(false))
        idleUntil("the failure") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.pay_fail) }
        assertTrue(dialog.isShowing)
        assertEquals("500.00", balance.text.toString())

        // The user allows what Alipay's SDK asks for.
        shadowOf(screen.application).grantPermissions(Permission.READ_PHONE_STATE, Permission.WRITE_EXTERNAL_STORAGE)
        dialog.findViewById<TextView>(R.id.btn_ali_pay).performClick()
        // The WeChat trade stays pending, so the Alipay one makes two.
        idleUntil("the Alipay trade") { shop.pendingTrades().size == 2 }
        // The two trades carry different way values, 3 then 2, in the order shop.trades yields
        // them.
        assertEquals(listOf(3, 2), shop.trades.values.map { it.way })
    }
}
