/*
 * Takes one withdrawal through the stub shop. The seed user starts with a 500.00 balance and no
 * card, adds a bank card and picks it as the receiving account, then enters an amount and the pay
 * password. The withdrawal is then found in the detail list. Checks read both the screen and the
 * shop's cards and balance.
 */
package com.dalvorio.sctstore.assets

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.ui.me.withdraw.WithdrawActivity
import com.dalvorio.sctstore.ui.me.withdrawDetail.WithdrawDetailActivity
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

class WithdrawTest : ScreenTest() {

    /**
     * A getter, so the balance read at the end is the shop's current value.
     */
    private val user get() = shop.userByPhone(ShopServer.SEED_PHONE)!!

    @Test
    fun aWithdrawalToANewBankCardLowersTheBalanceAndIsListed() {
        loginAs()
        val controller = launch(WithdrawActivity::class.java)
        val screen = controller.get()
        idleUntil("the balance") { screen.findViewById<TextView>(R.id.tv_balance).text.toString() == "500.00" }

        // No receiving account yet: the account button opens the add-card form.
        val account = screen.findViewById<TextView>(R.id.btn_select_receive_account)
        account.performClick()
        addBankCard(screen, 1, "6217000012345678")
        assertEquals(listOf("6217000012345678"), shop.cards.filter { it.userId == user.id }.map { it.cardNo })

        controller.pause().resume()
        // The click is repeated until a dialog shows, because the account list exists only once
        // the reload after the resume has answered.
        idleUntil("the new receiving account") { account.performClick(); ShadowDialog.getLatestDialog()?.isShowing == true }
        val ways = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)
        // The label ends with the last four digits of the card number, 5678.
        assertEquals(listOf("China Construction Bank (5678)"), texts(ways.row(0)))
        ways.row(0).performClick()
        assertEquals("China Construction Bank (5678)", account.text.toString())

        // Too much is refused as it is typed; the fee follows the amount.
        val money = screen.findViewById<EditText>(R.id.et_input_money)
        money.setText("600")
        // 600 is above the 500.00 balance, so the field is left empty.
        assertEquals("", money.text.toString())
        money.setText("120")
        // Here 1.2 is 1% of 120.
        assertEquals("1.2", screen.findViewById<TextView>(R.id.tv_fee).text.toString())
        val pwd = screen.findViewById<EditText>(R.id.et_input_pwd)
        pwd.setText("000000")
        screen.findViewById<TextView>(R.id.btn_confirm_withdraw).performClick()
        idleUntil("the pay password message") { ShadowToast.getTextOfLatestToast() == "wrong pay password" }
        pwd.setText(ShopServer.SEED_PAY_PASSWORD)
        screen.findViewById<TextView>(R.id.btn_confirm_withdraw).performClick()
        idleUntil("the withdrawal") { screen.isFinishing }
        // 500.00 − 120 = 380.00, so the 1.20 fee is not taken from the balance on top of the
        // amount.
        assertEquals(BigDecimal("380.00"), user.balance)

        screen.findViewById<TextView>(R.id.btn_toolbar_right).performClick()
        val detail = launch(WithdrawDetailActivity::class.java, shadowOf(screen).nextStartedActivity).get()
        val list = detail.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("the withdrawal record") { list.adapter!!.itemCount == 1 }
        assertTrue(texts(list.row(0)).containsAll(listOf("Withdraw", "120.00", "Pending", "1.20")))
    }
}
