/*
 * Walks the category browser of the stub shop. The browse helper opens the screen, checks the
 * three top levels and taps one. The first test goes from a second-level leaf to its goods list
 * and then to a goods detail. The second test opens a brand, sorts its goods by price in both
 * directions, and checks that adding to the cart asks for a login first and works after it.
 */
package com.dalvorio.sctstore.shop

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.classificationProducts.ClassificationProductsActivity
import com.dalvorio.sctstore.ui.main.productClassification2.ProductClassificationActivity2
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoryTest : ShopScreenTest() {

    private fun Activity.list(id: Int = R.id.rv_list) = findViewById<RecyclerView>(id)
    /**
     * The names are trimmed because the shown text can carry surrounding whitespace, and the lists
     * compare exact strings.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tv_name).text.trim().toString() }
    /**
     * Each row on the right holds its own nested grid of leaves under the same rv_list id.
     */
    private fun RecyclerView.grid(i: Int) = row(i).findViewById<RecyclerView>(R.id.rv_list)

    /** The browse screen with the levels under [top] shown on the right. */
    private fun browse(top: Int): ProductClassificationActivity2 {
        val screen = launch(ProductClassificationActivity2::class.java).get()
        idleUntil("the levels") { screen.list(R.id.rv_list_left).adapter!!.itemCount == 3 }
        assertEquals(listOf("Food", "Home", "Brands"), names(screen.list(R.id.rv_list_left)))
        // Tapping a top-level name fills the right-hand list with that level's children, which the
        // callers read right after this returns.
        screen.list(R.id.rv_list_left).row(top).findViewById<View>(R.id.tv_name).click()
        return screen
    }

    @Test
    fun aLeafOpensTheGoodsOfItsCategory() {
        val screen = browse(0)
        val right = screen.list(R.id.rv_list_right)
        // Two second-level groups appear under Food. The grid of group 1 (Drinks) holds Tea and
        // Coffee.
        assertEquals(listOf("Snacks", "Drinks"), (0..1).map { right.row(it).findViewById<TextView>(R.id.tv_two_type_title).text })
        assertEquals(listOf("Tea", "Coffee"), names(right.grid(1)))
        // Row 1 of the Drinks grid is Coffee.
        right.grid(1).row(1).findViewById<View>(R.id.cl_container).click()
        val goods = next(screen, ClassificationProductsActivity::class.java)
        idleUntil("the coffee") { goods.list().adapter!!.itemCount > 0 }
        assertEquals(listOf("Arabica Coffee Beans 1kg"), names(goods.list()))
        goods.list().row(0).findViewById<View>(R.id.cl_container).click()
        // The coffee goods is id 4, and the detail receives that id as a string extra.
        assertEquals("4", nextIntent(goods, ProductDetailActivity::class.java).getStringExtra("PRODUCT_ID"))
    }

    @Test
    fun aBrandListsItsGoodsThatSortAndNeedALoginToAdd() {
        val brands = browse(2)
        // Grid 0 under Brands, row 1, is the Brightway brand, whose goods list has three items.
        brands.list(R.id.rv_list_right).grid(0).row(1).findViewById<View>(R.id.cl_container).click()
        val goods = next(brands, ClassificationProductsActivity::class.java)
        idleUntil("the Brightway goods") { goods.list().adapter!!.itemCount == 3 }
        // The first tap on the price filter sorts cheapest first and the second tap reverses it.
        // The checks await each result because the list reloads after the tap.
        goods.findViewById<View>(R.id.btn_filter_price).click()
        idleUntil("cheapest first") { names(goods.list()).first() == "Cotton Bath Towel" }
        goods.findViewById<View>(R.id.btn_filter_price).click()
        idleUntil("dearest first") { names(goods.list()).first() == "Arabica Coffee Beans 1kg" }
        // Changes the row layout before using the row's add-to-cart button.
        goods.findViewById<View>(R.id.btn_change_list_show).click()
        goods.list().row(0).findViewById<View>(R.id.btn_add_shopping_cart).click()
        // Logged out, adding to the cart opens the login screen instead of adding.
        nextIntent(goods, LoginActivity::class.java)

        loginAs()
        goods.list().row(0).findViewById<View>(R.id.btn_add_shopping_cart).click()
        idleUntil("the cart toast") { toast() == "Success" }
        // After the dearest-first sort, row 0 is the coffee, goods 4, so the single cart row holds
        // goods 4.
        assertEquals(listOf(4), synchronized(shop.lock) { shop.carts.map { it.goodsId } })
    }
}
