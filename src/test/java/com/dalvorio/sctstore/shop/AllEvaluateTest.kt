/*
 * Exercises the review list of goods 1 against the stub shop. The test adds ten reviews under the
 * shop lock and opens the screen with that goods id. It then checks the tab labels, the first
 * page, a load-more that fails offline and succeeds when retried, and the end of the data. After
 * that it switches through the latest, negative and photo tabs and follows the taps that open the
 * image viewer and one evaluation. The three extension helpers turn the screen's RecyclerView rows
 * into plain strings, so each check compares lists of text.
 */
package com.dalvorio.sctstore.shop

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.imagebrowser.ImageBrowserActivity
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.main.allEvaluate.AllEvaluateActivity
import com.dalvorio.sctstore.ui.me.evaluateDetail.EvaluateDetailActivity
import com.dalvorio.stubserver.Assess
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AllEvaluateTest : ShopScreenTest() {

    private fun AllEvaluateActivity.list() = findViewById<RecyclerView>(R.id.rv_list)
    /**
     * Reads the content text at every adapter position in order, so an empty adapter gives an
     * empty list. The !! expects the adapter to be set already, so call this only after the first
     * load has been awaited.
     */
    private fun AllEvaluateActivity.contents() = (0 until list().adapter!!.itemCount).map { list().row(it).findViewById<TextView>(R.id.tv_content).text.toString() }
    private fun AllEvaluateActivity.tab(id: Int, until: (List<String>) -> Boolean) {
        findViewById<View>(id).click()
        // The predicate decides when the tab has loaded. An immediate assertion would see the old
        // rows, because the rows change some time after the click.
        idleUntil("the tab") { until(contents()) }
    }

    @Test
    fun theEvaluationsOfAGoodsByTabAndPage() {
        // With the two seeded ones: 12 reviews of the almonds, 6 with photos, 4 negative, 8 positive.
        synchronized(shop.lock) {
            val by = shop.userByPhone(ShopServer.REFERRER_PHONE)!!.id
            // Worked counts: grade 1 for i = 1..3 gives 3 negatives and grade 4 gives the other 7.
            // Only even i carries a photo, which gives 5 (2, 4, 6, 8, 10). Added to the two
            // existing reviews, this yields the 12 / 6 / 4 / 8 in the comment above.
            for (i in 1..10) shop.assesses += Assess(shop.nextId(), 1, by, 0, if (i <= 3) 1 else 4, "Review $i", if (i % 2 == 0) listOf("img/r$i.png") else listOf(), "Plain")
        }
        val screen = launch(AllEvaluateActivity::class.java, Intent().putExtra("PRODUCT_ID", "1")).get()
        // Twelve reviews but only ten rows, so the first page stops at ten and leaves two for page
        // 2.
        idleUntil("page 1") { screen.list().adapter!!.itemCount == 10 }
        // 8 positives out of 12 is 66.6%, and the label shows 66%, so the rate is cut off rather
        // than rounded.
        assertEquals(listOf("All(12)", "With photos(6)", "Negative(4)", "Positive rate 66%"),
            listOf(R.id.btn_all, R.id.btn_with_image, R.id.btn_low_grade, R.id.tv_evaluate_good).map { screen.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("Fresh and crunchy.", "Review 4"), screen.contents().take(2))
        // A page lost to the network is asked for again.
        offline { screen.findViewById<BGARefreshLayout>(R.id.rl_refresh).beginLoadingMore() }
        // The load-more ran inside offline, so it fails, and only the network error toast marks
        // that it finished.
        idleUntil("the network error") { toast() == screen.getString(R.string.network_unusual) }
        later()
        // Retrying after the failure must fetch the same page 2 again, with no gap and no
        // duplicate. The two rows that were left over then end the list.
        screen.findViewById<BGARefreshLayout>(R.id.rl_refresh).beginLoadingMore()
        idleUntil("page 2") { screen.contents().takeLast(2) == listOf("Review 2", "Review 3") }
        later()
        screen.findViewById<BGARefreshLayout>(R.id.rl_refresh).beginLoadingMore()
        // A third load-more after all 12 rows are shown returns nothing, and the screen reports it
        // with this toast.
        idleUntil("the end") { toast() == "No more data" }

        // On the latest tab the highest-numbered review added here comes first.
        screen.tab(R.id.btn_latest) { it.size == 10 && it[0] == "Review 10" }
        // Four negatives: the three grade-1 reviews added here plus one existing review.
        screen.tab(R.id.btn_low_grade) { it == listOf("Review 3", "Review 2", "Review 1", "Arrived a bit late.") }
        // Six photo reviews: the five even-numbered ones plus one existing review.
        screen.tab(R.id.btn_with_image) { it == listOf("Review 10", "Review 8", "Review 6", "Review 4", "Review 2", "Arrived a bit late.") }

        // A photo opens the viewer, a row its evaluation.
        screen.list().row(0).findViewById<View>(R.id.iv_image1).click()
        // Row 0 of the photo tab is Review 10, which is why its only image r10.png is the first
        // path. The check compares only the end of the path, so any prefix the app adds is
        // ignored.
        assertTrue(nextIntent(screen, ImageBrowserActivity::class.java).getStringArrayListExtra("paths")[0].endsWith("img/r10.png"))
        screen.list().row(0).findViewById<View>(R.id.cl_container).click()
        val detail = next(screen, EvaluateDetailActivity::class.java)
        // The detail screen loads its evaluation after it starts, so the test waits for the text
        // instead of asserting it at once.
        idleUntil("the evaluation") { detail.findViewById<TextView>(R.id.tv_content).text == "Review 10" }
    }
}
