package com.dalvorio.sctstore.shop

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Helpers shared by the home, goods, detail and collection tests. */
abstract class ShopScreenTest : ScreenTest() {


    /**
     * Idling after the click runs the work the click posted before the test reads the screen.
     */
    fun View.click() = performClick().also { idle() }


    /**
     * The list is laid out at 720 by 6000 px so that rows are bound. A row outside that height has
     * no holder and fails the !!.
     */
    fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 6000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The screen [from] started next, checked to be [type], launched as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T = launch(type, nextIntent(from, type)).get()

    /**
     * This fails unless the next started screen is of the given type. Robolectric removes the
     * intent once read, so each call sees the following start.
     */
    fun nextIntent(from: Activity, type: Class<*>): android.content.Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return intent!!
    }

    internal fun seedUser() = synchronized(shop.lock) { shop.userByPhone(ShopServer.SEED_PHONE)!! }
}
