/*
 * Checks the home tab of the main screen against the stub shop. The first test, logged in, covers
 * the message badge, special offers, hot goods, quick add to the cart, banners, activity tiles,
 * the entry buttons and a pull-to-refresh that picks up a changed price and removed activities.
 * The second test, logged out, checks that the gated entries open the login and that the badge is
 * hidden when there are no messages. Each checked tap starts an activity, which the nextIntent or
 * shadow calls then take and inspect.
 */
package com.dalvorio.sctstore.shop

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.common.WebViewActivity
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.findProduct.FindProductActivity
import com.dalvorio.sctstore.ui.main.inlandProduct.InlandProductActivity
import com.dalvorio.sctstore.ui.main.membersOnlyProduct.MembersOnlyProductActivity
import com.dalvorio.sctstore.ui.main.productClassification2.ProductClassificationActivity2
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.ui.me.integralStore.IntegralStoreActivity
import com.dalvorio.sctstore.ui.me.message.MessageListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class HomeTest : ShopScreenTest() {

    private fun home(): MainActivity {
        val main = launch(MainActivity::class.java).get()
        // The safe calls allow for the home list and its adapter not existing yet while the tab is
        // still being set up. Four hot goods mark that the feed has loaded.
        idleUntil("the home goods") { main.findViewById<RecyclerView>(R.id.rv_list_hot)?.adapter?.itemCount == 4 }
        return main
    }

    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    @Test
    fun theHomeTabShowsTheShopFeedAndOpensWhatIsTapped() {
        loginAs()
        // One message for the seeded user is what should make the badge read 1.
        synchronized(shop.lock) { shop.message(seedUser().id, 1, "Your order shipped", 1) }
        val main = home()
        idleUntil("the message badge") { main.findViewById<TextView>(R.id.tv_message_num).text == "1" }

        // Special offers, then the hot goods by sales; a hot goods opens its detail (seams.md 4).
        val special = main.list(R.id.rv_list_special_offer)
        assertEquals(listOf("Sale", "Roasted Almonds 500g", "¥39.90"), texts(special.row(0)))
        val hot = main.list(R.id.rv_list_hot)
        // The hot goods are ordered by sales, so the towel, goods 6, is first.
        assertEquals(listOf("Cotton Bath Towel", "¥45.00"), texts(hot.row(0)))
        hot.row(0).findViewById<View>(R.id.cl_container).click()
        assertEquals("6", nextIntent(main, ProductDetailActivity::class.java).getStringExtra("PRODUCT_ID"))
        special.row(1).findViewById<View>(R.id.cl_container).click()
        // Special-offer row 1 is goods 3.
        assertEquals("3", nextIntent(main, ProductDetailActivity::class.java).getStringExtra("PRODUCT_ID"))

        // The quick add puts one of the hot goods in the cart.
        hot.row(1).findViewById<View>(R.id.btn_add_shopping_cart).click()
        idleUntil("the added toast") { toast() == "Success" }
        // Hot row 1 is goods 1, and the quick add puts exactly one unit of it in the cart.
        assertEquals(listOf(1 to 1), synchronized(shop.lock) { shop.carts.map { it.goodsId to it.num } })

        // Banners open their page or their goods; tiles open their activity's goods.
        val pager = main.findViewById<View>(R.id.banner_main).let { (it as android.view.ViewGroup).getChildAt(0) as ViewPager }
        // Each banner page is clicked and the activity it starts is taken. The results are keyed
        // by class name, so the order of the pages doesn't matter. If two pages opened the same
        // class, only the last one would be kept.
        val opened = (0 until pager.childCount).map { pager.getChildAt(it).click(); shadowOf(main).nextStartedActivity }
            .associateBy { it.component!!.className }
        // Only the end of the URL is compared, so the base address the app puts in front doesn't
        // matter.
        assertTrue(opened[WebViewActivity::class.java.name]!!.getStringExtra("WEB_URL").endsWith("page/promo"))
        assertEquals("5", opened[ProductDetailActivity::class.java.name]!!.getStringExtra("PRODUCT_ID"))
        main.findViewById<View>(R.id.iv_find2).click()
        assertEquals("Daily Deals", nextIntent(main, FindProductActivity::class.java).getStringExtra("PRODUCT_TITLE"))

        // Entries.
        main.findViewById<View>(R.id.btn_member_only).click()
        nextIntent(main, MembersOnlyProductActivity::class.java)
        // The member entry leaves the global level at -1. MembersOnlyTest restores this value
        // after each test.
        assertEquals(-1, Constant.level)
        main.findViewById<View>(R.id.btn_entrance).click()
        // The two entries open the same screen and differ only in product type: 3 for the
        // entrance, 2 for inland.
        assertEquals(3, nextIntent(main, InlandProductActivity::class.java).getIntExtra("PRODUCT_TYPE", 0))
        main.findViewById<View>(R.id.btn_inland).click()
        assertEquals(2, nextIntent(main, InlandProductActivity::class.java).getIntExtra("PRODUCT_TYPE", 0))
        main.findViewById<View>(R.id.btn_classification).click()
        nextIntent(main, ProductClassificationActivity2::class.java)
        main.findViewById<View>(R.id.btn_browser).click()
        nextIntent(main, IntegralStoreActivity::class.java)
        main.findViewById<View>(R.id.btn_message).click()
        nextIntent(main, MessageListActivity::class.java)

        // Pulling down reloads the feed.
        shop.setGoodsPrice(6, BigDecimal("42.00"))
        synchronized(shop.lock) { shop.activities.removeIf { it.location == 4 } }
        main.findViewById<BGARefreshLayout>(R.id.rl_refresh).beginRefreshing()
        // Hot row 0 is still goods 6, now shown at its new price.
        idleUntil("the new price") { texts(hot.row(0)).contains("¥42.00") }
        // A tile with no activity opens nothing.
        main.findViewById<View>(R.id.iv_find4).click()
        // The location-4 activities were removed before the refresh, so the fourth tile has
        // nothing to open.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun loggedOutTheGatedEntriesOpenTheLoginAndAnEmptyCountHidesTheBadge() {
        val main = home()
        // Logged out, each gated action opens the login and never changes the shop, as the empty
        // cart below shows.
        main.list(R.id.rv_list_hot).row(0).findViewById<View>(R.id.btn_add_shopping_cart).click()
        nextIntent(main, LoginActivity::class.java)
        main.findViewById<View>(R.id.btn_member_only).click()
        nextIntent(main, LoginActivity::class.java)
        main.findViewById<View>(R.id.btn_message).click()
        nextIntent(main, LoginActivity::class.java)
        assertTrue(shop.carts.isEmpty())
        // With no messages the badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.tv_message_num).visibility)
    }
}
