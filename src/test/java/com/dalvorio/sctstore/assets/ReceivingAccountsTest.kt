/*
 * Covers the receiving accounts reached from ReceiverWayActivity. Bank cards are added through
 * addBankCard, shown in a list, made default by tapping a row and deleted through a confirm
 * dialog. An Alipay account is saved and shown again when the screen is reopened, and the WeChat
 * screen closes on save. Each step is checked both in the row texts and in the server's records
 * (shop.cards and the seed user), which the user getter reads fresh on each access.
 */
package com.dalvorio.sctstore.assets

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.ui.me.aliPayAccount.AliPayAccountActivity
import com.dalvorio.sctstore.ui.me.bankCardList.BankCardListActivity
import com.dalvorio.sctstore.ui.me.bankCardList.MeBankCardListAdapter
import com.dalvorio.sctstore.ui.me.receiverWay.ReceiverWayActivity
import com.dalvorio.sctstore.ui.me.weChatAccount.WeChatAccountActivity
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ReceivingAccountsTest : ScreenTest() {

    /**
     * Looked up on every read, so each check sees the server's current record for the seed user.
     */
    private val user get() = shop.userByPhone(ShopServer.SEED_PHONE)!!

    @Test
    fun bankCardsAreAddedMadeDefaultAndDeleted() {
        loginAs()
        val way = launch(ReceiverWayActivity::class.java).get()
        way.findViewById<View>(R.id.btn_bank_account).performClick()
        // The controller is kept so the screen can be paused and resumed later to reload the list.
        val controller = launch(BankCardListActivity::class.java, shadowOf(way).nextStartedActivity)
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("the empty list") { screen.findViewById<View>(R.id.tv_no_content).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.btn_toolbar_right_image).performClick()
        // Bank list positions 0 and 4 are picked, and both cards are added with asDefault left
        // false.
        addBankCard(screen, 0, "6222020000005555")
        screen.findViewById<View>(R.id.btn_toolbar_right_image).performClick()
        addBankCard(screen, 4, "6225880000006666")
        // The new cards appear in the list only after the screen is paused and resumed.
        controller.pause().resume()
        idleUntil("both cards") { list.adapter!!.itemCount == 2 }
        fun shown(i: Int) = texts(list.row(i))
        // The first card shows Default even though it was added with asDefault false.
        assertEquals(listOf("ICBC", "Default", "Zhang Wei", "5555"), shown(0))
        assertEquals(listOf("China Merchants Bank", "Zhang Wei", "6666"), shown(1))
        // A row bound again to a card whose logo is not listed shows none, not the one it showed.
        val adapter = list.adapter as MeBankCardListAdapter
        assertNotNull(list.row(0).findViewById<ImageView>(R.id.iv_bank_image).drawable)
        // Every card is given an icon name with no logo. Rebinding must clear the image rather
        // than keep the old one.
        adapter.refreshData(adapter.data.map { it.copy(icon = "unlisted") }.toMutableList())
        assertNull(list.row(0).findViewById<ImageView>(R.id.iv_bank_image).drawable)
        // Reloading from the server brings back the real icon names and their logos.
        controller.pause().resume()
        idleUntil("the logos back") { list.row(0).findViewById<ImageView>(R.id.iv_bank_image).drawable != null }

        // Tapping the second card makes it the default.
        list.row(1).performClick()
        idleUntil("the new default") { shown(1).contains("Default") }
        assertEquals(listOf("ICBC", "Zhang Wei", "5555"), shown(0))
        // The server keeps a single default for the user, and it is now the second card.
        assertEquals(listOf("6225880000006666"), shop.cards.filter { it.userId == user.id && it.isDefault }.map { it.cardNo })

        // Delete the first card: cancelled once, then confirmed.
        list.row(0).findViewById<View>(R.id.btn_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        // Cancelling the dialog leaves both cards on the server.
        assertEquals(2, shop.cards.count { it.userId == user.id })
        list.row(0).findViewById<View>(R.id.btn_delete).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(screen.getString(R.string.delete_ban_card), ask.findViewById<TextView>(R.id.tv_content).text.toString())
        ask.findViewById<View>(R.id.btn_do).performClick()
        idleUntil("one card left") { list.adapter!!.itemCount == 1 }
        // The card left was already the default, so it shows Default in row 0.
        assertEquals(listOf("China Merchants Bank", "Default", "Zhang Wei", "6666"), shown(0))
        assertEquals(listOf("6225880000006666"), shop.cards.filter { it.userId == user.id }.map { it.cardNo })
    }

    @Test
    fun theAlipayAccountIsSetAndShownAndTheWeChatScreenSaves() {
        loginAs()
        val way = launch(ReceiverWayActivity::class.java).get()
        way.findViewById<View>(R.id.btn_ali_pay_account).performClick()
        val ali = launch(AliPayAccountActivity::class.java, shadowOf(way).nextStartedActivity).get()
        ali.findViewById<View>(R.id.btn_toolbar_right).performClick()
        // An empty account is refused with the hint before anything is saved.
        assertEquals(ali.getString(R.string.hint_input_ali_pay_account), ShadowToast.getTextOfLatestToast())
        ali.findViewById<EditText>(R.id.et_input_ali_pay_account).setText("zhangwei@example.com")
        ali.findViewById<View>(R.id.btn_toolbar_right).performClick()
        idleUntil("the account to be saved") { ali.isFinishing }
        assertEquals("zhangwei@example.com", user.ali)

        val again = launch(ReceiverWayActivity::class.java).get()
        // The bound tag shows once the screen has loaded the saved account.
        idleUntil("the bound tag") { again.findViewById<View>(R.id.tv_ali_pay_account_status).visibility == View.VISIBLE }
        again.findViewById<View>(R.id.btn_ali_pay_account).performClick()
        val shown = launch(AliPayAccountActivity::class.java, shadowOf(again).nextStartedActivity).get()
        idleUntil("the saved account") { shown.findViewById<EditText>(R.id.et_input_ali_pay_account).text.toString() == "zhangwei@example.com" }

        again.findViewById<View>(R.id.btn_we_chat_pay_account).performClick()
        val weChat = launch(WeChatAccountActivity::class.java, shadowOf(again).nextStartedActivity).get()
        assertEquals(weChat.getString(R.string.save), weChat.findViewById<TextView>(R.id.btn_toolbar_right).text.toString())
        weChat.findViewById<View>(R.id.btn_toolbar_right).performClick()
        // Save with nothing typed closes the WeChat screen at once, while the Alipay screen
        // refused an empty account.
        assertTrue(weChat.isFinishing)
    }
}
