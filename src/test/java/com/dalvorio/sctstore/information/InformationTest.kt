/*
 * Covers the community news list and the business college list, both paged from the stub shop
 * through a refresh layout, and the web page their items open. The list tests page forward with
 * beginLoadingMore until the no-more-data toast appears. They then open one item's detail through
 * openDetail, which checks that the started intent targets WebViewActivity and returns its WEB_URL
 * extra. The web test calls the WebView's client directly and reads back what the shadow recorded.
 */
package com.dalvorio.sctstore.information

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.account.AccountScreenTest
import com.dalvorio.sctstore.ui.common.WebViewActivity
import com.dalvorio.sctstore.ui.main.businessCollega.BusinessCollegaActivity
import com.dalvorio.stubserver.News
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class InformationTest : AccountScreenTest() {

    /**
     * Both helpers look up the shared list and refresh ids inside whatever root they are called
     * on, which is a fragment's view or an activity's decor view.
     */
    private fun View.list() = findViewById<RecyclerView>(R.id.rv_list)
    private fun View.refresh() = findViewById<BGARefreshLayout>(R.id.rl_refresh)

    /** Taps the detail of row [i] and returns the web page it opens. */
    private fun openDetail(from: Activity, list: RecyclerView, i: Int): String {
        list.row(i).findViewById<View>(R.id.btn_see_detail).performClick()
        val intent = nextIntent(from)!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("WEB_URL")!!
    }

    @Test
    fun theInformationTabPagesRefreshesAndOpensAnItemsPage() {
        val controller = mainOn(1)
        val main = controller.get()
        val tab = main.fragments[1]!!.view!!
        assertEquals(str(R.string.community), tab.findViewById<TextView>(R.id.tv_toolbar_title).text)
        // Pages hold 10 rows, so 12 news items give a full first page, a second page of 2 and a
        // third load that finds nothing.
        idleUntil("the first page") { tab.list().adapter!!.itemCount == 10 }
        assertEquals(listOf("Shop news 12", "Announcement number 12 from the shop."), texts(tab.list().row(0)).take(2))

        tab.refresh().beginLoadingMore()
        idleUntil("the second page") { tab.list().adapter!!.itemCount == 12 }
        later()
        tab.refresh().beginLoadingMore()
        idleUntil("the end") { toast() == str(R.string.no_more_data) }
        // Row 11 is the last item in the list, and it opens id 1.
        assertEquals("http://api.store.example/page/information?id=1", openDetail(main, tab.list(), 11))

        // Back from the page, the first page loads again; a pull shows what is new.
        controller.pause().resume()
        idleUntil("the first page again") { tab.list().adapter!!.itemCount == 10 }
        // The new item is added under shop.lock with id 13, one above the seeded ones, and the
        // pull below puts it at row 0.
        synchronized(shop.lock) { shop.news += News(13, "Shop news 13", "New opening hours.", "2026-12-12 09:00") }
        tab.refresh().beginRefreshing()
        idleUntil("the news") { texts(tab.list().row(0)).first() == "Shop news 13" }
        // While rows are shown, the empty label is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, tab.findViewById<View>(R.id.tv_no_content).visibility)

        // With the shop emptied, the pull has to clear the rows already on screen, and the label
        // then turns VISIBLE.
        synchronized(shop.lock) { shop.news.clear() }
        later()
        tab.refresh().beginRefreshing()
        idleUntil("the empty state") { tab.list().adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tv_no_content).visibility)
    }

    @Test
    fun theBusinessCollegeOpensFromTheInformationTab() {
        // Together with the items already in shop.commercial, the eight stories added here make 11
        // items. The second page therefore holds one row, and row 10 opens id 101.
        synchronized(shop.lock) { for (i in 4..11) shop.commercial += News(100 + i, "Partner story $i", "Story $i.", "2026-12-01 10:00") }
        val main = mainOn(1).get()
        main.fragments[1]!!.view!!.findViewById<View>(R.id.btn_toolbar_right).performClick()
        val college = next(main, BusinessCollegaActivity::class.java).get()
        val root = college.window.decorView
        assertEquals(str(R.string.business_college), college.findViewById<TextView>(R.id.tv_toolbar_title).text)
        idleUntil("the first page") { root.list().adapter!!.itemCount == 10 }
        assertEquals(listOf("Partner story 11", "Story 11."), texts(root.list().row(0)).take(2))
        root.refresh().beginLoadingMore()
        idleUntil("the second page") { root.list().adapter!!.itemCount == 11 }
        later()
        root.refresh().beginLoadingMore()
        idleUntil("the end") { toast() == str(R.string.no_more_data) }
        assertEquals("http://api.shop.example/page/commercial?id=101", openDetail(college, root.list(), 10))
    }

    @Test
    fun aWebPageLoadsAtItsAddressAndItsTitleFollowsThePage() {
        val about = shop.baseUrl + "page/about"
        val page = launch(WebViewActivity::class.java, Intent().putExtra("WEB_URL", about)).get()
        val web = page.findViewById<WebView>(R.id.wv_content)
        assertEquals(about, shadowOf(web).lastLoadedUrl)

        // A link in the page loads in place, with the loading dialog while it loads.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        // Counted after the initial load's callbacks have run, so this number is the baseline for
        // the link's own load.
        val dialogs = ShadowDialog.getShownDialogs().size
        val link = shop.baseUrl + "page/information?id=3"
        // A true return means the client has taken the link itself rather than leaving it to the
        // WebView.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        idle()
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        assertEquals(web.title, page.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertTrue(ShadowDialog.getShownDialogs().size > dialogs)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Other schemes go to the system; an address that is no web address loads nothing.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tel:10086"))
        val blank = launch(WebViewActivity::class.java, Intent().putExtra("WEB_URL", "page/about")).get()
        assertNull(shadowOf(blank.findViewById<WebView>(R.id.wv_content)).lastLoadedUrl)
    }
}
