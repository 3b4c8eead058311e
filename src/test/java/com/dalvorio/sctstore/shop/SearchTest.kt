/*
 * A Robolectric test of the search screen. A blank query only gives a toast, while a query opens
 * the store list filtered by that name. Each query is kept as a history chip, newest first, that
 * can run its search again and can be cleared. search() types the text, fires the IME search
 * action and idles, and chips() reads the texts in fbl_container. The history outlives the screen,
 * as each fresh launch shows.
 */
package com.dalvorio.sctstore.shop

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.main.searchProduct.SearchProductActivity
import com.dalvorio.sctstore.ui.main.storeProdect.StoreProductActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchTest : ShopScreenTest() {

    private fun SearchProductActivity.search(text: String) {
        findViewById<EditText>(R.id.et_search).run { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        idle()
    }

    private fun SearchProductActivity.chips() = texts(findViewById<ViewGroup>(R.id.fbl_container))

    @Test
    fun searchesAreKeptAsChipsAndOpenTheGoodsOfThatName() {
        var screen = launch(SearchProductActivity::class.java).get()
        // Two spaces count as an empty query: the toast asks for a name and no screen is started.
        screen.search("  ")
        assertEquals("Please enter a product name", toast())
        assertNull(shadowOf(screen).nextStartedActivity)

        screen.search("tea")
        val store = next(screen, StoreProductActivity::class.java)
        val list = store.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil("the tea") { list.adapter!!.itemCount == 1 }
        assertEquals("Green Tea 250g", texts(list.row(0))[0].trim())
        // The cookies list is never checked. nextIntent only takes this start off Robolectric's
        // queue, so later checks see newer starts only.
        screen.search("cookies")
        nextIntent(screen, StoreProductActivity::class.java)

        // Another visit shows the history, newest first; a chip searches again and moves to the front.
        screen = launch(SearchProductActivity::class.java).get()
        assertEquals(listOf("cookies", "tea"), screen.chips())
        // Child 1 is the tea chip, second in newest-first order. The chip click followed by the
        // IME action gives a search for tea.
        screen.findViewById<ViewGroup>(R.id.fbl_container).getChildAt(1).click()
        screen.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("tea", nextIntent(screen, StoreProductActivity::class.java).getStringExtra("PRODUCT_NAME"))
        screen = launch(SearchProductActivity::class.java).get()
        // Searching tea again moved it to the front rather than adding a second chip.
        assertEquals(listOf("tea", "cookies"), screen.chips())

        screen.findViewById<android.view.View>(R.id.btn_clear_search_history).click()
        assertEquals(listOf<String>(), screen.chips())
        // Clearing also empties the kept history, since a new launch shows no chips.
        assertEquals(listOf<String>(), launch(SearchProductActivity::class.java).get().chips())
    }
}
