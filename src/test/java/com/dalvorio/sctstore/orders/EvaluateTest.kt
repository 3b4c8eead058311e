/*
 * Reviews goods from a completed order. The review centre lists the goods to review, and
 * EditEvaluateActivity takes stars, text and up to eight photos. The saved review is then followed
 * to the success and detail screens and back to the centre's reviewed tab. Each screen is reached
 * through next, which builds the activity its predecessor started. The saved review is read from
 * shop.assesses, and its images are checked against shop.uploads.
 */
package com.dalvorio.sctstore.orders

import android.app.Activity
import android.widget.ImageView
import android.widget.RatingBar
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.imagebrowser.ImageBrowserActivity
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.editEvaluate.EditEvaluateActivity
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterActivity
import com.dalvorio.sctstore.ui.me.evaluateDetail.EvaluateDetailActivity
import com.dalvorio.sctstore.ui.me.evaluateSuccess.EvaluateSuccessActivity
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class EvaluateTest : OrdersTest() {

    /**
     * The eight photo slots in order. Deleting a photo shifts the later ones down, so the tests
     * check slot order.
     */
    private val slots = listOf(R.id.iv_update_image1, R.id.iv_update_image2, R.id.iv_update_image3, R.id.iv_update_image4,
        R.id.iv_update_image5, R.id.iv_update_image6, R.id.iv_update_image7, R.id.iv_update_image8)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aProductIsReviewedWithStarsTextAndPhotos() {
        customer().completedOrder(1 to "Salted", 3 to "A")
        val centerScreen = launch(EvaluateCenterActivity::class.java)
        val center = centerScreen.get()
        val list = center.list()
        // The order holds two goods, so two rows wait for review and the reviewed count ends in 0.
        idleUntil("two goods to review") { list.adapter!!.itemCount == 2 && center.text(R.id.btn_evaluated).endsWith("0") }
        assertEquals(center.getString(R.string.wait_evaluate_and_line_feed) + "2", center.text(R.id.btn_wait_evaluate))
        // Both goods fit on one page, so loading more stops at once.
        center.findViewById<BGARefreshLayout>(R.id.rl_refresh).run { beginLoadingMore(); assertFalse(isLoadingMore) }
        list.rowWith("Green Tea 250g").tap(R.id.btn_operation)

        val edit = next(EditEvaluateActivity::class.java, center)
        edit.tap(R.id.btn_submit)
        // Submitting before any rating or text shows the product hint.
        assertEquals(edit.getString(R.string.hint_product_evaluate), toast())
        edit.findViewById<RatingBar>(R.id.rb_star).rating = 4f
        edit.type(R.id.et_evaluate, "Fresh leaves, lovely smell")
        assertEquals(8, edit.pickPhotos(R.id.iv_update_image1, 2))
        // With two photos, slot 2 holds one and slot 3 is shown as the next empty slot.
        assertTrue(edit.findViewById<ImageView>(slots[1]).isSelected && edit.shown(slots[2]))
        edit.tap(R.id.btn_submit)
        // Saving starts the success screen, so a pending started activity marks the save as done.
        idleUntil("the review saved") { shadowOf(edit).peekNextStartedActivity() != null }
        val review = shop.assesses.last()
        assertEquals(listOf<Any>(3, 4, "Fresh leaves, lovely smell", 2), listOf(review.goodsId, review.score, review.content, review.imgs.size))
        assertTrue(review.imgs.all { shop.uploads.containsKey(it.substringAfterLast('/')) })

        val success = next(EvaluateSuccessActivity::class.java, edit)
        idleUntil("the goods still waiting") { success.list().adapter!!.itemCount == 1 }
        // The success screen lists the good still waiting, the almonds.
        assertTrue(texts(success.list()).contains("Roasted Almonds 500g"))
        success.tap(R.id.btn_see_evaluate)

        val detail = next(EvaluateDetailActivity::class.java, success)
        idleUntil("the review") { detail.text(R.id.tv_content).isNotEmpty() }
        idle()
        assertEquals(listOf("Zhang Wei", "Fresh leaves, lovely smell", "Green Tea 250g", "A"),
            listOf(R.id.tv_user_phone, R.id.tv_content, R.id.tv_name, R.id.tv_product_type).map { detail.text(it) })
        assertEquals(4f, detail.findViewById<RatingBar>(R.id.rb_star).rating)
        // The review has only two images, so the fifth image view is hidden.
        assertFalse(detail.shown(R.id.iv_image5))
        detail.tap(R.id.iv_image2)
        val viewer = detail.started(ImageBrowserActivity::class.java)
        // The browser gets all of the review's images and the zero-based position 1 of the tapped
        // second image.
        assertEquals(review.imgs to 1, viewer.getStringArrayListExtra(ImageBrowserActivity.EXTRA_PATHS) to viewer.getIntExtra(ImageBrowserActivity.EXTRA_POSITION, -1))

        // Pausing and resuming the centre reloads its counts, and one good is now reviewed.
        centerScreen.pause().resume()
        idleUntil("the counts") { center.text(R.id.btn_evaluated) == center.getString(R.string.evaluated_and_line_feed) + "1" }
        center.tap(R.id.btn_evaluated)
        idleUntil("the reviewed goods") { list.adapter!!.itemCount == 1 && texts(list).contains("Green Tea 250g") }
        list.rowWith("Green Tea 250g").tap(R.id.btn_operation2)
        assertEquals("${review.id}", center.started(EvaluateDetailActivity::class.java).getStringExtra("PRODUCT_ID"))
    }

    @Test
    fun eightPhotosAtMostAndARemovedOneFreesASlot() {
        val line = shop.orders[customer().completedOrder(6 to "Grey")]!!.lines[0].id
        EditEvaluateActivity.start(app, "$line", "")
        val edit = next(EditEvaluateActivity::class.java)
        edit.pickPhotos(slots[0], 8)
        assertTrue(slots.all { edit.findViewById<ImageView>(it).isSelected })
        edit.tap(R.id.iv_delete1)
        // Deleting the first of eight photos shifts the rest down and leaves slot 8 empty.
        assertTrue(slots.take(7).all { edit.findViewById<ImageView>(it).isSelected } && !edit.findViewById<ImageView>(slots[7]).isSelected)
        // Backing out of the album keeps the photos chosen.
        edit.tap(slots[7])
        // receiveResult hands the screen RESULT_CANCELED with null data, which is what the album
        // gives when the user backs out.
        shadowOf(edit).receiveResult(edit.started(EasyPhotosActivity::class.java), Activity.RESULT_CANCELED, null)
        assertTrue(slots.take(7).all { edit.findViewById<ImageView>(it).isSelected })
        EvaluateSuccessActivity.start(null, "$line")
        // Refilling slot 8 brings the set back to eight, the count the saved review holds.
        edit.pickPhotos(slots[7], 8)
        edit.type(R.id.et_evaluate, "Soft")
        edit.tap(R.id.btn_submit)
        idleUntil("the review saved") { shop.assesses.any { it.lineId == line } }
        assertEquals(8, shop.assesses.last().imgs.size)
    }
}
