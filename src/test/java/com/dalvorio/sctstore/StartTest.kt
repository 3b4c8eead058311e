/*
 * Checks the splash path in two ways. A normal start must hand over to MainActivity, whose pager
 * has four pages and whose list fills with goods from the shop. A splash destroyed right after
 * creation must never start anything.
 */
package com.dalvorio.sctstore

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.home.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : ScreenTest() {

    @Test
    fun theStartReachesTheMainScreenWithGoodsFromTheShop() {
        val splash = launch(SplashActivity::class.java).get()
        // started is a field so the lambda can keep the intent, because reading
        // nextStartedActivity removes the entry.
        idleUntil("the splash to start the main screen") { shadowOf(splash).nextStartedActivity?.also { started = it } != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)

        val main = launch(MainActivity::class.java, started).get()
        assertEquals(4, main.findViewById<ViewPager>(R.id.vp_main).adapter!!.count)
        idleUntil("the home goods") { texts(main.window.decorView).any { text -> shop.goods.values.any { text.contains(it.name) } } }
        assertTrue(main.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount > 0)
    }

    @Test
    fun aSplashLeftWithinTheSecondStartsNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().destroy()
        // Sleeping 1.5 s of real time and then idling the looper gives any pending start its
        // chance to run before the check.
        Thread.sleep(1500)
        idle()
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    private var started: android.content.Intent? = null
}
