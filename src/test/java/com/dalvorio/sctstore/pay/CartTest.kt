/*
 * Drives the cart page of the home screen under Robolectric against the shop server. The tests
 * seed the server's cart rows with inCart and read them back through shop.carts. Each test logs
 * in, seeds rows and opens the cart through openCart. It then clicks rows and toolbar buttons and
 * checks the totals, the checkout count and the server's cart state. The first test follows normal
 * goods through selection, a quantity change and settlement into the confirm-order intent. The
 * second covers checkout while logged out, the integral tab, edit mode, deletion and the empty
 * hint.
 */
package com.dalvorio.sctstore.pay

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.cart.cart.CartSettleData
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CartTest : PayScreenTest() {

    /**
     * Pages the main screen's ViewPager to index 2 and returns the activity with the root view of
     * the fragment at that index. idle() runs the work posted by the page change before the
     * fragment's view is read.
     */
    private fun openCart(): Pair<MainActivity, View> {
        val main = launch(MainActivity::class.java).get()
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 2
        idle()
        return main to main.fragments[2]!!.view!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.list() = findViewById<RecyclerView>(R.id.rv_list)

    @Test
    fun selectedItemsWithTheirQuantitiesSettleToConfirmOrder() {
        loginAs()
        val almonds = inCart(1, 2)
        inCart(3, 1)
        val (main, cart) = openCart()
        // Seeded rows reach the screen through the server, so the list is polled until both rows
        // show.
        idleUntil("two rows") { cart.list().adapter!!.itemCount == 2 }
        // The newest row comes first: tea, then almonds.
        assertEquals(listOf("Green Tea 250g", "A", "¥88.00", "1"), texts(cart.list().row(0)))

        cart.list().row(1).findViewById<View>(R.id.btn_select).click()
        // Only the almonds are selected, giving 2 × ¥39.90 = ¥79.80. The checkout count sums
        // quantities, so it reads 2.
        assertEquals("¥79.80", cart.text(R.id.tv_price_sun))
        assertEquals("Checkout (2)", cart.text(R.id.btn_go_pay))

        cart.list().row(1).findViewById<View>(R.id.btn_plus_amount).click()
        // The plus click goes through the server and reloads the list, so the wait checks the row
        // count and the new amount together.
        idleUntil("3 almonds") { cart.list().adapter!!.itemCount == 2 && cart.list().row(1).findViewById<TextView>(R.id.tv_amount).text == "3" }
        assertEquals(3, shop.carts.first { it.id == almonds }.num)

        cart.findViewById<View>(R.id.btn_select_all).click()
        // With every row selected the total is 3 × ¥39.90 + 1 × ¥88.00 = ¥207.70, and 3 + 1 = 4
        // pieces.
        assertEquals("¥207.70", cart.text(R.id.tv_price_sun))
        assertEquals("Checkout (4)", cart.text(R.id.btn_go_pay))
        cart.findViewById<View>(R.id.btn_go_pay).click()
        var started: android.content.Intent? = null
        // nextStartedActivity removes one intent per call, so the intent it finds is kept in
        // started.
        idleUntil("the confirm screen") { shadowOf(main).nextStartedActivity?.also { started = it } != null }
        assertEquals(ConfirmOrderActivity::class.java.name, started!!.component!!.className)
        val settle = started!!.getSerializableExtra("PRODUCT_LIST_DATA") as CartSettleData
        assertEquals("207.70", settle.data!!.total.toPlainString())
        // Each settled line keeps its quantity; sorting makes the check independent of row order.
        assertEquals(listOf(1, 3), settle.data!!.goods.map { it.num }.sorted())
    }

    @Test
    fun integralTabEditModeDeleteEmptyStateAndLogin() {
        // Logged out, checking out opens the login screen.
        val (main0, cart0) = openCart()
        cart0.findViewById<View>(R.id.btn_go_pay).click()
        assertEquals(LoginActivity::class.java.name, shadowOf(main0).nextStartedActivity.component!!.className)

        loginAs()
        inCart(1, 1)
        val mug = inCart(7, 2, type = 2)
        val bag = inCart(8, 1, type = 2)
        val (main, cart) = openCart()
        // Only the type 1 row shows on the normal tab; the two type 2 rows appear on the integral
        // tab.
        idleUntil("the normal row") { cart.list().adapter!!.itemCount == 1 }
        // A quantity of 1 goes no lower.
        cart.list().row(0).findViewById<View>(R.id.btn_minus_amount).click()
        assertEquals("1", cart.list().row(0).findViewById<TextView>(R.id.tv_amount).text)

        cart.findViewById<View>(R.id.btn_integral_product).click()
        idleUntil("the integral rows") { cart.list().adapter!!.itemCount == 2 }
        // Row 0 is the newest row, the bag of goods 8, priced at 500 points.
        assertEquals("500 points ", cart.list().row(0).findViewById<TextView>(R.id.tv_price).text)
        cart.findViewById<View>(R.id.btn_select_all).click()
        // The mug at 2 × 300 plus the bag at 1 × 500 gives 1100 points.
        assertEquals("1100 points ", cart.text(R.id.tv_price_sun))

        cart.findViewById<View>(R.id.btn_edit).click()
        assertEquals("Done", cart.text(R.id.btn_edit))
        // Edit mode hides the checkout group and relabels the button.
        assertEquals(View.GONE, cart.findViewById<View>(R.id.group_go_buy).visibility)
        // Nothing selected: delete sends nothing.
        cart.findViewById<View>(R.id.btn_delete).click()
        // Row 0 is the bag, so deleting it leaves only the mug.
        cart.list().row(0).findViewById<View>(R.id.btn_select).click()
        cart.findViewById<View>(R.id.btn_delete).click()
        idleUntil("one integral row left") { cart.list().adapter!!.itemCount == 1 }
        assertEquals(listOf(mug), shop.carts.filter { it.type == 2 }.map { it.id })
        cart.findViewById<View>(R.id.btn_select_all).click()
        cart.findViewById<View>(R.id.btn_delete).click()
        idleUntil("the empty hint") { cart.findViewById<View>(R.id.tv_no_content).visibility == View.VISIBLE }
        // Deleting every selected row empties both the list and the server's integral rows.
        assertTrue(shop.carts.none { it.type == 2 } && shop.carts.none { it.id == bag })
        main.finish()
    }
}
