/*
 * Covers the confirm-order screen from a settled cart through order creation and the first payment
 * step. Tests seed the shop server under shop.lock, settle cart rows over HTTP and launch the
 * screen with the result. They then read its figures, follow the screens it starts and check the
 * orders and carts the server keeps. The screen loads the user's figures after launch, and
 * almondsConfirmed waits for a positive balance. Callers must therefore pass a balance above zero.
 */
package com.dalvorio.sctstore.pay

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.main.combinationPay.CombinationPayActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.me.UserInfoViewModel
import com.dalvorio.sctstore.ui.me.payPassword.PayPasswordActivity
import com.dalvorio.sctstore.ui.me.receiverAddressList.ReceiverAddressListActivity
import com.dalvorio.sctstore.widgits.PayOrderDialog
import com.dalvorio.stubserver.Address
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class ConfirmOrderTest : PayScreenTest() {

    private fun ConfirmOrderActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The user is looked up on every read, so changes made to the seed user under shop.lock are
     * seen.
     */
    private val user get() = shop.userByPhone(ShopServer.SEED_PHONE)!!

    /** The seed user's cart of two bags of almonds, settled and confirmed; the balance loaded. */
    private fun almondsConfirmed(balance: String = "500.00"): ConfirmOrderActivity {
        loginAs()
        // The balance is set under the server's lock, before the screen loads it.
        synchronized(shop.lock) { user.balance = BigDecimal(balance) }
        val screen = confirm(settle(listOf(inCart(1, 2))))
        // The wait needs a balance above zero, so a "0.00" balance would never satisfy it.
        idleUntil("the user's figures") { screen.userCountData.balance.signum() > 0 }
        return screen
    }

    @Test
    fun anotherAddressRecomputesTheFreightAndSubmitCreatesTheOrder() {
        synchronized(shop.lock) {
            // A second address with a different province code is added before the screen loads, so
            // the address list has two rows.
            shop.addresses += Address(shop.nextId(), user.id).apply { name = "Wang Fang"; phone = "13900000002"; area = "Xinjiang Urumqi Tianshan"; address = "9 Hetan Road"; proCode = "650000" }
        }
        val screen = almondsConfirmed()
        // With the default address the goods come to 2 × ¥39.90 = ¥79.80, and ¥8.00 freight gives
        // ¥87.80.
        assertEquals(listOf("Zhang Wei", "¥79.80", "+¥8.00", "¥87.80"), listOf(R.id.tv_name, R.id.tv_product_sun, R.id.tv_postage, R.id.tv_sun).map { screen.text(it) })
        // The attribute text is filtered out so that only the name, price and count are compared.
        assertEquals(listOf("Roasted Almonds 500g", "¥39.90", "x2"), texts(screen.findViewById<RecyclerView>(R.id.rv_list).row(0)).filter { it != "Salted" })

        screen.findViewById<View>(R.id.btn_address2).click()
        // The same request intent launches the list and is passed to receiveResult, which matches
        // the result to it.
        val request = started(screen, ReceiverAddressListActivity::class.java)
        val list = launch(ReceiverAddressListActivity::class.java, request).get()
        val rows = list.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("two addresses") { rows.adapter!!.itemCount == 2 }
        // Picking row 1 sets a result and finishes the list. That result intent is then delivered
        // to the confirm screen by hand.
        rows.row(1).findViewById<View>(R.id.cl_container).click()
        assertTrue(list.isFinishing)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(list).resultIntent)
        // The new province makes the server charge ¥20.00, so the total becomes ¥79.80 + ¥20.00 =
        // ¥99.80.
        idleUntil("the remote freight") { screen.text(R.id.tv_postage) == "+¥20.00" }
        assertEquals(listOf("Wang Fang", "¥99.80"), listOf(screen.text(R.id.tv_name), screen.text(R.id.tv_sun)))

        screen.findViewById<View>(R.id.btn_submit_order).click()
        val pay = dialog<PayOrderDialog>()
        // Submitting creates exactly one order, whose total holds the goods only and whose feight
        // holds the freight. The settled cart rows are removed.
        val order = shop.orders.values.single()
        assertEquals(listOf(2, "79.80", "20.00", "Wang Fang"), listOf(order.type, order.total.toPlainString(), order.feight.toPlainString(), order.name))
        assertTrue(shop.carts.isEmpty())
        assertEquals("¥99.80", pay.findViewById<TextView>(R.id.tv_pay_money).text)
    }

    @Test
    fun noAddressNoPayPasswordAndIntegralGoods() {
        loginAs()
        // With no address, submitting stops at a toast. With no pay password, it sends the user to
        // set one.
        synchronized(shop.lock) { shop.addresses.clear(); user.payPwd = null }
        var screen = confirm(settle(listOf(inCart(1, 1))))
        screen.findViewById<View>(R.id.btn_submit_order).click()
        assertEquals(screen.getString(R.string.hint_add_address), toast())

        synchronized(shop.lock) { shop.addresses += Address(shop.nextId(), user.id).apply { name = "Zhang Wei"; phone = "1"; area = "Beijing"; address = "1 Road"; isDefault = true } }
        screen = confirm(settle(listOf(inCart(3, 1))))
        // The pay-password check needs the user's data, so the wait ensures the submit sees it.
        idleUntil("the user's info") { ViewModelProviders.of(screen).get(UserInfoViewModel::class.java).getUserData().value != null }
        screen.findViewById<View>(R.id.btn_submit_order).click()
        started(screen, PayPasswordActivity::class.java)
        // No order is created while the user has no pay password.
        assertTrue(shop.orders.isEmpty())

        screen = confirm(settle(listOf(inCart(7, 2, type = 2)), area = 2))
        // Goods 7 at 300 points × 2 gives 600 points, and integral goods carry no freight.
        assertEquals(listOf("600 points ", "+¥0.00", "600 points "), listOf(R.id.tv_product_sun, R.id.tv_postage, R.id.tv_sun).map { screen.text(it) })
        assertTrue("300 points " in texts(screen.findViewById<RecyclerView>(R.id.rv_list).row(0)))
    }

    @Test
    fun theBalancePaysWithThePayPassword() {
        val screen = almondsConfirmed()
        screen.findViewById<View>(R.id.btn_submit_order).click()
        val pay = dialog<PayOrderDialog>()
        assertEquals("Available balance ¥500.00", pay.findViewById<TextView>(R.id.tv_balance).text)
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        // An empty password is refused on the device, before any request is sent.
        assertEquals(screen.getString(R.string.hint_input_pay_pwd), toast())
        pay.findViewById<EditText>(R.id.et_input_pwd).setText("000000")
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        // A wrong password reaches the server, whose message is shown. The order created on submit
        // stays unpaid, with status 0.
        idleUntil("the server's answer") { toast() == "wrong pay password" }
        assertEquals(0, shop.orders.values.single().status)

        pay.findViewById<EditText>(R.id.et_input_pwd).setText(ShopServer.SEED_PAY_PASSWORD)
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        val success = next(screen, PaySuccessActivity::class.java)
        assertEquals("¥87.80", success.findViewById<TextView>(R.id.tv_order_sun).text)
        // On success the confirm screen finishes and the dialog is dismissed.
        assertTrue(screen.isFinishing && !pay.isShowing)
        assertEquals(1, shop.orders.values.single().status)
        // The balance drops from ¥500.00 by ¥87.80 to ¥412.20.
        assertEquals("412.20", user.balance.toPlainString())
    }

    @Test
    fun aBalanceShortOfTheTotalOffersCombinationPay() {
        val screen = almondsConfirmed("50.00")
        screen.findViewById<View>(R.id.btn_submit_order).click()
        val pay = dialog<PayOrderDialog>()
        // A balance of ¥50.00 is below the ¥87.80 total, so the dialog offers combination pay and
        // hides the password field.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.tv_combination_pay_tag, R.id.et_input_pwd).map { pay.findViewById<View>(it).visibility })
        assertEquals("Combined payment", pay.findViewById<TextView>(R.id.btn_confirm_pay).text)
        pay.findViewById<View>(R.id.btn_confirm_pay).click()
        val combination = started(screen, CombinationPayActivity::class.java)
        // The combination screen receives the full total and the order id, both as strings.
        assertEquals(listOf("87.80", shop.orders.keys.single().toString()), listOf(combination.getStringExtra("PAY_AMOUNT"), combination.getStringExtra("BUSINESS_ID")))
    }
}
