/*
 * Tests the goods detail screen for normal, points and member goods. The detail helper opens a
 * goods and waits for its name, and the extension helpers read the top row and the cart badge.
 * chooseSpec picks one chip per spec row in the latest spec dialog. For a normal goods the test
 * checks the shown fields, the image and review taps, collecting, adding a chosen sku to the cart
 * and buying now. For points and member goods it checks the points price, the logins needed when
 * logged out, the points cart row, the hidden add-to-cart button and the type sent to the order.
 */
package com.dalvorio.sctstore.shop

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvorio.imagebrowser.ImageBrowserActivity
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.cart.cart.CartSettleData
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.allEvaluate.AllEvaluateActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.ui.me.evaluateDetail.EvaluateDetailActivity
import com.dalvorio.sctstore.widgits.SelectProductStandardDialog
import com.dalvorio.stubserver.Assess
import com.dalvorio.stubserver.CartRow
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

class ProductDetailTest : ShopScreenTest() {

    private fun detail(id: Int, type: Int, name: String): ProductDetailActivity {
        // The id is sent as a string extra and the type as an int extra, which the tests elsewhere
        // read back the same way.
        val screen = launch(ProductDetailActivity::class.java, Intent().putExtra("PRODUCT_ID", "$id").putExtra("PRODUCT_TYPE", type)).get()
        idleUntil("the detail") { screen.text(R.id.tv_name) == name }
        return screen
    }

    private fun ProductDetailActivity.row(i: Int) = findViewById<RecyclerView>(R.id.rv_list).row(i)
    private fun ProductDetailActivity.text(id: Int) = row(0).findViewById<TextView>(id).text.toString().trim()
    private fun ProductDetailActivity.heart() = row(0).findViewById<View>(R.id.btn_collect)
    /**
     * Gives an empty string when the badge isn't visible, so "hidden" and "zero" compare the same
     * way.
     */
    private fun ProductDetailActivity.cartBadge() = findViewById<TextView>(R.id.tv_shopping_cart_num).let { if (it.visibility == View.VISIBLE) it.text else "" }

    private fun chooseSpec(vararg values: String): SelectProductStandardDialog {
        val dialog = ShadowDialog.getLatestDialog() as SelectProductStandardDialog
        val rows = dialog.findViewById<RecyclerView>(R.id.rv_list)
        // The values match the dialog's spec rows by position. The first value picks in row 0, the
        // next in row 1, and so on.
        values.forEachIndexed { i, v ->
            val chips = rows.row(i).findViewById<ViewGroup>(R.id.fbl_container)
            val names = (0 until chips.childCount).map { chips.getChildAt(it).findViewById<TextView>(R.id.tv_child_name) }
            // first throws if no chip has that text, which fails the test.
            names.first { it.text == v }.click()
            // Exactly one chip per row may be selected: the one just clicked.
            assertEquals(listOf(v), names.filter { it.isSelected }.map { it.text })
        }
        return dialog
    }

    @Test
    fun normalGoodsShowTheirInformationAndGoToTheCartOrTheOrder() {
        loginAs()
        synchronized(shop.lock) {
            // One grade-5 review with one image for goods 5, the pan.
            shop.assesses += Assess(shop.nextId(), 5, shop.userByPhone(ShopServer.REFERRER_PHONE)!!.id, 0, 5, "Heats evenly.", listOf("img/pan.png"), "24cm,Black")
            // One existing cart row, so the badge starts at 1.
            shop.carts += CartRow(shop.nextId(), seedUser().id, 1, 1, 1, BigDecimal("39.90"), "Salted")
        }
        val pan = detail(5, 2, "Cast Iron Pan")
        // The selected standard starts at 24cm,Black before any choice is made.
        assertEquals(listOf("¥199.00", "Cast Iron Pan, carefully selected", "24cm,Black"), listOf(R.id.tv_current_price, R.id.tv_info, R.id.tv_selected_standard).map { pan.text(it) })
        idleUntil("the cart badge") { pan.cartBadge() == "1" }

        // Images open in the viewer; the evaluation preview opens one evaluation or all of them.
        val pager = (pan.row(0).findViewById<ViewGroup>(R.id.banner_product_detail).getChildAt(0) as ViewPager)
        pager.getChildAt(0).click()
        // The pan's banner hands all three of its image paths to the viewer.
        assertEquals(3, nextIntent(pan, ImageBrowserActivity::class.java).getStringArrayListExtra("paths").size)
        val evaluate = pan.row(1)
        // One review, and it is positive, so the rate is 100%.
        assertEquals(listOf("Reviews(1)", "100%"), listOf(R.id.tv_evaluate_num, R.id.tv_evaluate_good).map { evaluate.findViewById<TextView>(it).text })
        val review = evaluate.findViewById<RecyclerView>(R.id.rv_list).row(0)
        review.findViewById<View>(R.id.iv_image1).click()
        assertTrue(nextIntent(pan, ImageBrowserActivity::class.java).getStringArrayListExtra("paths")[0].endsWith("img/pan.png"))
        review.findViewById<View>(R.id.cl_container).click()
        nextIntent(pan, EvaluateDetailActivity::class.java)
        evaluate.findViewById<View>(R.id.btn_all_evaluate).click()
        assertEquals("5", nextIntent(pan, AllEvaluateActivity::class.java).getStringExtra("PRODUCT_ID"))

        // Collect; the heart stays on when the top is drawn again after the spec dialog (seams.md 10).
        pan.heart().click()
        idleUntil("the collection") { synchronized(shop.lock) { shop.favs.map { it.goodsId } } == listOf(5) }

        // The price follows the chosen sku; two of them go to the cart.
        pan.findViewById<View>(R.id.btn_add_shopping_cart).click()
        val dialog = chooseSpec("28cm", "Red")
        assertEquals("¥249.00", dialog.findViewById<TextView>(R.id.tv_price).text)
        // The plus button raises the quantity from 1 to 2 before the goods are added.
        dialog.findViewById<View>(R.id.btn_add).click()
        dialog.findViewById<View>(R.id.btn_add_cart).click()
        idleUntil("the added toast") { toast() == "Added to cart" && !dialog.isShowing }
        // The new cart row holds the chosen sku's attributes, the quantity 2 and the sku price
        // 249.00.
        assertEquals("5 28cm,Red 2 249.00", synchronized(shop.lock) { shop.carts.last().run { "$goodsId $attrs $num $addPrice" } })
        // The badge goes from 1 to 2, not to 3, so it counts cart rows (the old one plus this one)
        // rather than units.
        idleUntil("the new badge") { pan.cartBadge() == "2" }
        // The top row now shows the spec chosen in the dialog.
        assertEquals("28cm,Red", pan.text(R.id.tv_selected_standard))
        // The heart stays selected after the top row is drawn again.
        assertTrue(pan.heart().isSelected)
        pan.heart().click()
        idleUntil("the collection emptied") { shop.favs.isEmpty() }
        assertFalse(pan.heart().isSelected)

        // Buy now takes the chosen spec to the order; the cart button opens the cart tab.
        pan.findViewById<View>(R.id.btn_buy_now).click()
        idleUntil("the order") { org.robolectric.Shadows.shadowOf(pan).peekNextStartedActivity() != null }
        val settle = nextIntent(pan, ConfirmOrderActivity::class.java).getSerializableExtra("PRODUCT_LIST_DATA") as CartSettleData
        // Buy now sends the spec chosen earlier and its price, not the default 24cm,Black.
        assertEquals(listOf("28cm", "Red", "249.00"), settle.data!!.goods[0].run { attrs + price.toPlainString() })
        pan.findViewById<View>(R.id.btn_shopping_cart).click()
        // The cart button opens the main screen with the flag that switches it to the cart tab.
        assertTrue(nextIntent(pan, MainActivity::class.java).getBooleanExtra(MainActivity.OPEN_CART, false))
    }

    @Test
    fun integralAndMemberGoodsAndTheLoginTheyNeed() {
        // start is called with a null context and is expected to return without throwing.
        ProductDetailActivity.start(null, "7", 3)
        val mug = detail(7, 3, "Ceramic Mug")
        assertEquals("300 points", mug.text(R.id.tv_current_price))
        assertEquals("Redeem now", mug.findViewById<TextView>(R.id.btn_buy_now).text)
        // Logged out, the cart badge is hidden.
        assertEquals("", mug.cartBadge())
        mug.heart().click()
        nextIntent(mug, LoginActivity::class.java)
        mug.findViewById<View>(R.id.btn_buy_now).click()
        nextIntent(mug, LoginActivity::class.java)
        mug.findViewById<View>(R.id.btn_add_shopping_cart).click()
        chooseSpec("Blue").findViewById<View>(R.id.btn_add_cart).click()
        // Logged out, the heart, buy now and add to cart through the dialog each open the login
        // instead of acting.
        nextIntent(mug, LoginActivity::class.java)

        loginAs()
        mug.findViewById<View>(R.id.btn_add_shopping_cart).click()
        chooseSpec("White").findViewById<View>(R.id.btn_add_cart).click()
        // A points goods goes to the cart as type 2 with its chosen attribute, the same type the
        // collection list uses for the mug.
        idleUntil("the integral cart row") { synchronized(shop.lock) { shop.carts.map { "${it.goodsId} ${it.type} ${it.attrs}" } } == listOf("7 2 White") }

        val box = detail(9, 1, "VIP Gift Box")
        assertEquals("¥399.00", box.text(R.id.tv_current_price))
        // Member goods keep their add-to-cart button invisible, so buy now is the only way to
        // order them.
        assertEquals(View.INVISIBLE, box.findViewById<View>(R.id.btn_add_shopping_cart).visibility)
        box.findViewById<View>(R.id.btn_buy_now).click()
        idleUntil("the order") { org.robolectric.Shadows.shadowOf(box).peekNextStartedActivity() != null }
        // The member goods order carries type 1, while the points mug carries 3.
        assertEquals(1, (nextIntent(box, ConfirmOrderActivity::class.java).getSerializableExtra("PRODUCT_LIST_DATA") as CartSettleData).data!!.isMall)
    }
}
