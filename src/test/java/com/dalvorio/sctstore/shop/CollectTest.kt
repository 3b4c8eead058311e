/*
 * Covers the logged-in user's collection list. The test adds three collections with the prices
 * saved at collect time and checks the rows and the price-drop tag. It then checks that each row
 * goes to the cart of its own kind or opens its detail. In edit mode, removing with nothing
 * selected changes nothing, select-all stays in step with the row checkboxes, and only the
 * selected rows are removed. The rows and select helpers read the live RecyclerView, so they must
 * run after the list has loaded.
 */
package com.dalvorio.sctstore.shop

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.ui.me.collect.MeCollectListActivity
import com.dalvorio.stubserver.Fav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

class CollectTest : ShopScreenTest() {

    @Test
    fun collectionsGoToTheCartOrDetailAndAreRemovedInEditMode() {
        loginAs()
        synchronized(shop.lock) {
            val u = seedUser().id
            // The third argument is the price at the moment of collecting. Goods 1 was collected
            // at 44.90.
            shop.favs += listOf(Fav(u, 1, BigDecimal("44.90")), Fav(u, 3, BigDecimal("88.00")), Fav(u, 7, BigDecimal("300")))
        }
        val screen = launch(MeCollectListActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_list)
        fun rows() = (0 until list.adapter!!.itemCount).map { i -> listOf(R.id.tv_name, R.id.tv_price).map { list.row(i).findViewById<TextView>(it).text.toString() } }
        fun select(i: Int) = list.row(i).findViewById<View>(R.id.btn_select).click()
        idleUntil("the collections") { rows().size == 3 }
        // The rows come out in the reverse of the order they were added: goods 7, then 3, then 1.
        // Goods 7 shows a points price instead of a yuan price.
        assertEquals(listOf(listOf("Ceramic Mug", "300 points "), listOf("Green Tea 250g", "¥88.00"), listOf("Roasted Almonds 500g", "¥39.90")), rows())
        // Almonds were saved at ¥44.90 and now cost ¥39.90, so the tag reads 44.90 − 39.90 = ¥5.00
        // cheaper.
        assertEquals("¥5.00 cheaper", list.row(2).findViewById<TextView>(R.id.tv_reduced_price_tag).text)

        // Goods go to the cart of their kind and open their detail.
        list.row(0).findViewById<View>(R.id.btn_add_shopping_cart).click()
        // The cart rows are read under the shop lock because the app changes them from another
        // thread.
        idleUntil("one cart row") { synchronized(shop.lock) { shop.carts.size } == 1 }
        list.row(2).findViewById<View>(R.id.btn_add_shopping_cart).click()
        // Row 0 (goods 7) goes to the cart as type 2 and row 2 (goods 1) as type 1. The rows
        // appear in the order they were added.
        idleUntil("two cart rows") { synchronized(shop.lock) { shop.carts.map { "${it.goodsId}/${it.type}" } } == listOf("7/2", "1/1") }
        list.row(0).findViewById<View>(R.id.cl_container).click()
        // Row 0 is the Ceramic Mug, and its detail opens with product type 3.
        assertEquals(3, nextIntent(screen, ProductDetailActivity::class.java).getIntExtra("PRODUCT_TYPE", 0))

        // Edit mode: nothing selected removes nothing; select all follows the rows.
        val edit = screen.findViewById<TextView>(R.id.btn_toolbar_right)
        val all = screen.findViewById<View>(R.id.btn_select_all)
        edit.click()
        assertEquals("Done", edit.text)
        assertTrue(all.isShown && screen.findViewById<View>(R.id.btn_cancel_collect).isShown)
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.btn_select).visibility)
        screen.findViewById<View>(R.id.btn_cancel_collect).click()
        // Removing with no selection leaves all three collections in place.
        assertEquals(3, shop.favs.size)
        all.click()
        assertTrue((0..2).all { list.row(it).findViewById<View>(R.id.btn_select).isSelected })
        // Clearing one row after select-all also clears the select-all state.
        select(1)
        assertFalse(all.isSelected)
        // The first click selects all again and the second clears all, so the two selects that
        // follow mark only rows 0 and 1.
        all.click()
        all.click()
        select(0)
        select(1)
        screen.findViewById<View>(R.id.btn_cancel_collect).click()
        // Rows 0 and 1 (the mug and the tea) are removed, leaving the almonds, goods 1.
        idleUntil("one left") { rows() == listOf(listOf("Roasted Almonds 500g", "¥39.90")) }
        assertEquals(listOf(1), synchronized(shop.lock) { shop.favs.map { it.goodsId } })
        edit.click()
        // Leaving edit mode hides the row checkboxes and the select-all control again.
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.btn_select).visibility)
        assertFalse(all.isShown)
    }
}
