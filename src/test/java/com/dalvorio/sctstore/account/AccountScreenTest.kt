package com.dalvorio.sctstore.account

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Helpers for the account, settings, message and update screens. */
abstract class AccountScreenTest : ScreenTest() {

    /**
     * Read on each call, so it is always the current test's application.
     */
    val app get() = RuntimeEnvironment.getApplication()


    fun str(id: Int): String = app.getString(id)


    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** Taps [id] and waits for the toast [expected] (a check of the screen or the server's answer). */
    fun Activity.tapFor(id: Int, expected: String) {
        // Cleared first so an earlier toast with the same text cannot pass the wait.
        ShadowToast.reset()
        tap(id)
        idleUntil("toast '$expected', got '${toast()}'") { toast() == expected }
    }

    /** The screen [from] started, checked to be [type], launched as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        // Consumes the latest started intent, so asking again returns an older one or null.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return launch(type, intent)
    }

    fun nextIntent(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /** Waits until the screen shows a captcha image other than [before] (its first load or a reload); returns it. */
    fun Activity.captchaLoaded(before: Drawable? = null): Drawable {
        val image = findViewById<ImageView>(R.id.btn_get_image_code)
        // The stand-in's captcha of 4 digits is 88 x 33 pixels; the refresh icon is square.
        idleUntil("the captcha image") { image.drawable !== before && (image.drawable as? BitmapDrawable)?.bitmap?.height == 33 }
        return image.drawable
    }

    /** The view of row [i], laid out. */
    fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        // 720 x 1280 px is the 360 x 640 dp screen at xhdpi; laying out binds the row's view
        // holder.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 1280)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }


    /** MainActivity on tab [tab] (0 home .. 3 me). */
    fun mainOn(tab: Int): ActivityController<MainActivity> = launch(MainActivity::class.java).also {
        it.get().findViewById<ViewPager>(R.id.vp_main).currentItem = tab
        idle()
    }

    /**
     * Found by the seed phone, so take it before a test moves that user to another number.
     */
    internal fun seed() = synchronized(shop.lock) { shop.userByPhone(ShopServer.SEED_PHONE)!! }
}
