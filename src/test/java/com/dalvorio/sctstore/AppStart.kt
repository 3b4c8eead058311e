/*
 * Drives a full start in Robolectric. It resolves the launcher activity from the package manager
 * instead of naming it, launches it, and waits for it to request the next screen. It then launches
 * MainActivity with that exact intent. Once a shop goods name appears in the window, it prints
 * every visible text and renders the decor view into a PNG file.
 */
package com.dalvorio.sctstore

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dalvorio.sctstore.ui.home.main.MainActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (see README): the stand-in shop server on 127.0.0.1, the manifest's launcher activity, then
 * MainActivity as the splash screen opens it. Prints the main screen's texts and draws it to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : ScreenTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = launch(Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java), launcher).get()
        var next: Intent? = null
        // The intent is captured inside the condition because Robolectric's nextStartedActivity
        // removes the entry it returns, so a second read would not see it.
        idleUntil("the splash screen to open the main screen") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val main = launch(MainActivity::class.java, next).get()
        idleUntil("the home goods") { texts(main.window.decorView).any { text -> shop.goods.values.any { text.contains(it.name) } } }

        val root = main.window.decorView
        println("Main screen of ${shop.baseUrl}:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/main-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Drawn to ${png.absolutePath}")
    }
}
