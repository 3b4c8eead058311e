/*
 * Tests the points store against the stub shop. The test sets all stock of goods 8 to zero, checks
 * the listed points goods, and checks that redeeming asks for a login first. Logged in, redeeming
 * the goods with no stock only shows an error, while redeeming the mug opens order confirmation
 * with its settle data. Tapping a row opens the goods detail as points goods.
 */
package com.dalvorio.sctstore.shop

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.cart.cart.CartSettleData
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.ui.me.integralStore.IntegralStoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class IntegralStoreTest : ShopScreenTest() {

    @Test
    fun integralGoodsConvertToAnOrderOrOpenTheirDetail() {
        // Every sku of goods 8, the tote bag, is set to zero stock, so converting it later fails
        // the stock check.
        synchronized(shop.lock) { shop.goods[8]!!.skus.forEach { it.stock = 0 } }
        val store = launch(IntegralStoreActivity::class.java).get()
        val list = store.findViewById<RecyclerView>(R.id.rv_list)
        // Three rows are awaited, but only rows 1 and 2 hold the goods compared below.
        idleUntil("the integral goods") { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Ceramic Mug 300 points ", "Canvas Tote Bag 500 points "),
            (1..2).map { i -> listOf(R.id.tv_name, R.id.tv_price).joinToString(" ") { list.row(i).findViewById<TextView>(it).text } })
        list.row(1).findViewById<View>(R.id.btn_convert).click()
        nextIntent(store, LoginActivity::class.java)

        loginAs()
        list.row(2).findViewById<View>(R.id.btn_convert).click()
        idleUntil("the stock error") { toast() == "Canvas Tote Bag is out of stock" }
        // A failed stock check starts no activity.
        assertNull(shadowOf(store).nextStartedActivity)
        list.row(1).findViewById<View>(R.id.btn_convert).click()
        // The order opens after a request returns, so the test waits for a started activity before
        // taking it.
        idleUntil("the order") { shadowOf(store).peekNextStartedActivity() != null }
        val settle = nextIntent(store, ConfirmOrderActivity::class.java).getSerializableExtra("PRODUCT_LIST_DATA") as CartSettleData
        // The settle data carries type 3, the mug with its White attribute, and a total of 300
        // points.
        assertEquals("3 Ceramic Mug White 300", settle.data!!.run { "$isMall ${goods[0].name} ${goods[0].attrs.joinToString()} ${total.toPlainString()}" })

        list.row(1).findViewById<View>(R.id.cl_container).click()
        val detail = nextIntent(store, ProductDetailActivity::class.java)
        // The detail gets goods id 7 as a string and product type 3.
        assertEquals("7 3", "${detail.getStringExtra("PRODUCT_ID")} ${detail.getIntExtra("PRODUCT_TYPE", 0)}")
    }
}
