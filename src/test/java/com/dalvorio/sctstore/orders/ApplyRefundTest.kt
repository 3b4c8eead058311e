/*
 * Applies for after-sales through ApplyRefundActivity on orders made by a stub customer. The first
 * test is a type 1 refund of a paid order with a reason, an explanation and photos. The second is
 * a type 2 return of one line of a completed order. open starts the screen from the application
 * context with the order id, type and line id, and next picks up the activity that start asked
 * for. Results are read back from shop.afterSales, shop.orders and shop.uploads.
 */
package com.dalvorio.sctstore.orders

import android.arch.lifecycle.ViewModelProviders
import android.widget.ImageView
import com.dalvorio.imagebrowser.ImageBrowserActivity
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.applyRefund.ApplyRefundActivity
import com.dalvorio.sctstore.ui.me.applyRefund.ApplyRefundViewModel
import com.dalvorio.sctstore.widgits.SelectRefundReasonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

class ApplyRefundTest : OrdersTest() {

    /**
     * type defaults to 1 and lineId to empty, as used for a whole-order refund.
     */
    private fun open(orderId: Int, type: Int = 1, lineId: String = ""): ApplyRefundActivity {
        ApplyRefundActivity.start(app, "$orderId", type, lineId)
        return next(ApplyRefundActivity::class.java)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRefundIsAppliedWithAReasonAnExplanationAndPhotos() {
        val buyer = customer()
        val id = buyer.order(1 to "Salted", 2 to "Small").also { buyer.pay(it) }
        val screen = open(id)
        // The first reason is preselected once the reasons have loaded.
        idleUntil("the first reason") { screen.text(R.id.btn_select_reason) == "No longer needed" }
        assertEquals("¥106.90", screen.text(R.id.tv_refund_sun))
        assertEquals(2, screen.list().adapter!!.itemCount)

        screen.tap(R.id.btn_select_reason)
        val reasons = dialog<SelectRefundReasonDialog>()
        reasons.list().rowWith("Ordered by mistake").tap(R.id.btn_select)
        reasons.tap(R.id.btn_confirm)
        assertEquals("Ordered by mistake", screen.text(R.id.btn_select_reason))

        screen.tap(R.id.btn_submit)
        assertEquals(screen.getString(R.string.hint_input_refund_explain), toast())

        assertEquals(3, screen.pickPhotos(R.id.iv_update_image1, 3))
        val slots = listOf(R.id.iv_update_image1, R.id.iv_update_image2, R.id.iv_update_image3).map { screen.findViewById<ImageView>(it) }
        assertTrue(slots.all { it.isShown && it.isSelected } && screen.shown(R.id.iv_delete3))
        // Deleting the second photo moves the third into its slot. Slot 3 stays shown as an empty
        // add slot and loses its delete button, and the viewer below lists pick1 and pick3.
        screen.tap(R.id.iv_delete2)
        assertTrue(slots[1].isSelected && !slots[2].isSelected && slots[2].isShown && !screen.shown(R.id.iv_delete3))
        screen.tap(R.id.iv_update_image2)
        val viewer = screen.started(ImageBrowserActivity::class.java)
        assertEquals(listOf("pick1.png", "pick3.png"), viewer.getStringArrayListExtra(ImageBrowserActivity.EXTRA_PATHS)!!.map { it.substringAfterLast('/') })

        screen.type(R.id.et_refund_explain, "Changed my mind")
        // A photo that can no longer be read stops the submission with a word.
        val photo = File(app.cacheDir, "pick1.png").also { it.renameTo(File(app.cacheDir, "gone.png")) }
        screen.tap(R.id.btn_submit)
        idleUntil("the photo refused") { toast() == screen.getString(R.string.compress_image_fail) }
        File(app.cacheDir, "gone.png").renameTo(photo)
        screen.tap(R.id.btn_submit)
        idleUntil("the refund applied") { screen.isFinishing }
        assertEquals(screen.getString(R.string.apply_refund_success), toast())
        val refund = shop.afterSales.values.single()
        // The order's status is 3 once the refund is applied.
        assertEquals(listOf<Any>(1, id, 3, "Ordered by mistake", "Changed my mind"),
            listOf(refund.type, refund.orderId, shop.orders[id]!!.status, refund.reason, refund.remark))
        val imgs = refund.imgs.split(";")
        assertTrue(imgs.size == 2 && imgs.all { shop.uploads.containsKey(it.substringAfterLast('/')) })
    }

    @Test
    fun aReturnIsForOneProductAndItsChecksShowHints() {
        val buyer = customer()
        val id = buyer.completedOrder(1 to "Salted", 5 to "24cm,Black")
        val line = shop.orders[id]!!.lines[1].id
        val screen = open(id, 2, "$line")
        idleUntil("the first return reason") { screen.text(R.id.btn_select_reason) == "Item damaged" }
        assertEquals("¥199.00", screen.text(R.id.tv_refund_sun))
        assertEquals(listOf("Cast Iron Pan"), texts(screen.list()).filter { it.startsWith("Cast") || it.startsWith("Roasted") })
        // Blank text counts as no explanation.
        screen.type(R.id.et_refund_explain, "  ")
        screen.tap(R.id.btn_submit)
        assertEquals(screen.getString(R.string.hint_input_refund_explain), toast())
        screen.type(R.id.et_refund_explain, "Handle came loose")
        screen.tap(R.id.btn_submit)
        idleUntil("the return applied") { screen.isFinishing }
        val back = shop.afterSales.values.single()
        assertEquals(listOf<Any>(2, line, "Item damaged"), listOf(back.type, back.lineIds.single(), back.reason))

        // Emptying the type 1 reasons leaves the refund screen with none to choose. The wait is on
        // the view model's reason data, because no reason text appears.
        shop.reasons[1] = listOf()
        val other = buyer.order(3 to "A").also { buyer.pay(it) }
        val empty = open(other)
        idleUntil("no reasons") { ViewModelProviders.of(empty).get(ApplyRefundViewModel::class.java).refundReasonData.value != null }
        empty.type(R.id.et_refund_explain, "Too slow")
        empty.tap(R.id.btn_submit)
        assertEquals(empty.getString(R.string.refund_reason2), toast())
        // With no reason chosen, the order keeps status 1.
        assertEquals(1, shop.orders[other]!!.status)
    }
}
