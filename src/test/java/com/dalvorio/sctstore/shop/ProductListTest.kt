/*
 * Robolectric tests for the goods list screens, run against the stub shop server. The first test
 * pages through the inland list, toggles price and sales order, picks two options from the sort
 * popup, filters by a category picked on the classification screen, adds to the cart and opens a
 * detail. The second searches the store list, is sent to login when adding while logged out, and
 * adds to the cart from the list opened by PRODUCT_ID after loginAs. moreGoods seeds nine goods
 * under shop.lock so the inland list needs a second page. Rows are read through row() from
 * ShopScreenTest, and each step waits until the names show the expected order.
 */
package com.dalvorio.sctstore.shop

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.findProduct.FindProductActivity
import com.dalvorio.sctstore.ui.main.inlandProduct.InlandProductActivity
import com.dalvorio.sctstore.ui.main.productClassification.ProductClassificationActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.ui.main.storeProdect.StoreProductActivity
import com.dalvorio.stubserver.Goods
import com.dalvorio.stubserver.Sku
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class ProductListTest : ShopScreenTest() {

    /** Nine more inland goods, "Snack Box 1".."9" at 11.00..19.00, selling 1..9. */
    private fun moreGoods() = synchronized(shop.lock) {
        // Keys 101 to 109 are the goods ids. The price string is built from i, so i = 3 gives
        // 13.00, and i = 9 gives the dearest box at 19.00.
        for (i in 1..9) shop.goods[100 + i] = Goods(100 + i, 2, "Snack Box $i", "Box $i", 112, 902, 2, 1, listOf(),
            listOf(Sku("", BigDecimal("1$i.00"), 50, "b$i")), 0, 0, 0, listOf(4), false, i)
    }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.rv_list)
    /**
     * Reads the name at every adapter position through row(), which measures and lays the list out
     * at 720x6000 so that even positions past the screen get a view holder. Each name is trimmed
     * before it is compared.
     */
    private fun Activity.names() = (0 until list().adapter!!.itemCount).map { list().row(it).findViewById<TextView>(R.id.tv_name).text.trim().toString() }
    /**
     * Clicks a header button, then waits until the shown names satisfy until, so each sort step
     * checks the reloaded order rather than the one before the tap.
     */
    private fun Activity.tap(id: Int, until: (List<String>) -> Boolean) {
        findViewById<View>(id).click()
        idleUntil("the list after a tap") { until(names()) }
    }

    /**
     * Opens the popup of the complex-sort button, then clicks option inside the popup that
     * Robolectric reports as the latest one shown.
     */
    private fun Activity.sortBy(option: Int) {
        findViewById<View>(R.id.btn_filter_complex).click()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(option).click()
    }

    @Test
    fun inlandGoodsPageSortFilterAndGoToCartOrDetail() {
        moreGoods()
        loginAs()
        val inland = launch(InlandProductActivity::class.java, android.content.Intent().putExtra("PRODUCT_TYPE", 2)).get()
        // Page 1 holds ten rows and the first load-more brings the count to twelve. With the nine
        // extra goods that is every inland good, so a second load-more only yields the end toast.
        idleUntil("page 1") { inland.list().adapter!!.itemCount == 10 }
        assertEquals(listOf("Roasted Almonds 500g", "Green Tea 250g", "Cast Iron Pan", "Snack Box 9"), inland.names().take(4))
        val refresh = inland.findViewById<BGARefreshLayout>(R.id.rl_refresh)
        refresh.beginLoadingMore()
        idleUntil("page 2") { inland.list().adapter!!.itemCount == 12 }
        refresh.beginLoadingMore()
        idleUntil("the end") { toast() == "No more data" }

        // Price and sales each flip their direction on a second tap.
        inland.tap(R.id.btn_filter_price) { it.size == 10 && it[0] == "Snack Box 1" }
        // After the first price tap, Snack Box 1 at 11.00 leads a list cut back to ten rows, a
        // single page again. The flip then puts Cast Iron Pan first.
        inland.tap(R.id.btn_filter_price) { it[0] == "Cast Iron Pan" }
        // Sales go the same way: Snack Box 1, the box selling least, leads first, and the flip
        // puts Roasted Almonds 500g on top.
        inland.tap(R.id.btn_filter_sales_volume) { it[0] == "Snack Box 1" }
        inland.tap(R.id.btn_filter_sales_volume) { it[0] == "Roasted Almonds 500g" }
        // The option ids do not match their effect by name: btn_evaluate_first gives the Newest
        // order and btn_location_first the most reviewed one, as the checks below show.
        inland.sortBy(R.id.btn_evaluate_first)
        idleUntil("newest first") { inland.names().firstOrNull() == "Snack Box 9" }
        assertEquals("Newest", inland.findViewById<TextView>(R.id.btn_filter_complex).text)
        inland.sortBy(R.id.btn_location_first)
        idleUntil("most reviewed first") { inland.names().take(2) == listOf("Roasted Almonds 500g", "Green Tea 250g") }

        // The category picked in the classification screen filters the list.
        inland.findViewById<View>(R.id.btn_toolbar_right).click()
        // nextIntent asserts that the toolbar button started the classification screen. The same
        // intent launches the picker and later pairs its result with this request.
        val pick = nextIntent(inland, ProductClassificationActivity::class.java)
        val picker = launch(ProductClassificationActivity::class.java, pick).get()
        val left = picker.findViewById<RecyclerView>(R.id.rv_list_left)
        // Three top-level categories. Clicking the first fills the right list, whose first row
        // holds its own nested RecyclerView of categories.
        idleUntil("the categories") { left.adapter!!.itemCount == 3 }
        left.row(0).findViewById<View>(R.id.tv_name).click()
        val nuts = picker.findViewById<RecyclerView>(R.id.rv_list_right).row(0).findViewById<RecyclerView>(R.id.rv_list).row(0)
        assertEquals("Nuts", nuts.findViewById<TextView>(R.id.tv_name).text)
        nuts.findViewById<View>(R.id.cl_container).click()
        // The two screens were launched separately, so the picker's result intent is passed to
        // inland by hand, as the answer to the pick request.
        shadowOf(inland).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idleUntil("the nuts") { inland.names() == listOf("Roasted Almonds 500g") }

        // The list view has the cart button; a row opens its detail.
        inland.findViewById<View>(R.id.btn_change_list_show).click()
        inland.list().row(0).findViewById<View>(R.id.btn_add_shopping_cart).click()
        idleUntil("the cart toast") { toast() == "Success" }
        // The cart lines are read under shop.lock and written as goods id then attrs, so the
        // single add of goods 1 gives "1 Salted".
        assertEquals(listOf("1 Salted"), synchronized(shop.lock) { shop.carts.map { "${it.goodsId} ${it.attrs}" } })
        inland.list().row(0).findViewById<View>(R.id.cl_container).click()
        // PRODUCT_ID travels as a String extra, so the check is for "1" and not for an Int.
        assertEquals("1", nextIntent(inland, ProductDetailActivity::class.java).getStringExtra("PRODUCT_ID"))
    }

    /**
     * This test calls no loginAs before the store list, so adding there opens the login screen.
     * The find list adds to the cart only after loginAs.
     */
    @Test
    fun searchedAndActivityGoodsSortAndNeedALoginToAdd() {
        moreGoods()
        // The lowercase query snack yields exactly the nine Snack Box rows.
        val store = launch(StoreProductActivity::class.java, android.content.Intent().putExtra("PRODUCT_NAME", "snack")).get()
        idleUntil("the boxes") { store.names().size == 9 }
        store.tap(R.id.btn_filter_price) { it[0] == "Snack Box 1" }
        store.tap(R.id.btn_filter_price) { it[0] == "Snack Box 9" }
        // Searching again from the same screen replaces the list, and towel leaves one row.
        store.findViewById<android.widget.EditText>(R.id.et_search).run { setText("towel"); onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) }
        idleUntil("the towel") { store.names() == listOf("Cotton Bath Towel") }
        store.findViewById<View>(R.id.btn_change_list_show).click()
        store.list().row(0).findViewById<View>(R.id.btn_add_shopping_cart).click()
        // nextIntent asserts that the login screen was started in place of an add.
        nextIntent(store, LoginActivity::class.java)

        val find = launch(FindProductActivity::class.java, android.content.Intent().putExtra("PRODUCT_ID", "4").putExtra("PRODUCT_TITLE", "Tea Time")).get()
        idleUntil("the tea time goods") { find.names().size == 11 }
        assertEquals("Tea Time", find.findViewById<TextView>(R.id.tv_toolbar_title).text)
        // Logging in after the screen is already up is enough: the add below succeeds, so the
        // login state is read when the button is clicked.
        loginAs()
        find.list().row(0).findViewById<View>(R.id.btn_add_shopping_cart).click()
        idleUntil("the cart toast") { toast() == "Success" }
        assertEquals(1, shop.carts.size)
    }
}
