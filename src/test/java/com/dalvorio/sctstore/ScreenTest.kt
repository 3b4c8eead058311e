package com.dalvorio.sctstore

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import com.dalvorio.sctstore.utils.UiUtil
import com.google.gson.JsonParser
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import com.dalvorio.stubserver.ShopServer
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

/**
 * Runs the app in Robolectric against a fresh stand-in shop server on 127.0.0.1 for each test; the app finds it
 * through its API-root setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class ScreenTest {

    companion object {
        /**
         * Picked once per class by binding port 0 and closing it; every test's shop and each
         * restart after offline use this same port.
         */
        val port = ServerSocket(0).use { it.localPort }

        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheShop() {
            // Set before any test creates the application, which reads its API root from this
            // property.
            System.setProperty(App.API_ROOT_PROPERTY, "http://127.0.0.1:$port/")
        }
    }

    lateinit var shop: ShopServer
    private val launched = mutableListOf<ActivityController<*>>()

    @Before
    fun startShop() {
        shop = ShopServer().start(port)
        // Requests run in the order the screens send them (their answers still reach the main thread by its looper),
        // so no test depends on which of two requests the shop answers first.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun stopShop() {
        // Screens of this test go, so none of them answers a later test's events.
        launched.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        shop.stop()
        // Undoes the trampoline io scheduler so it does not outlast the test.
        RxJavaPlugins.reset()
        UiUtil.hideLoading()
        Constant.appToken = ""
    }

    /**
     * Runs only main-thread work that is due now; delayed work waits for later().
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets delayed work of the main thread run (the refresh layout ends loading more after a delay). */
    fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Runs [block] with the shop unreachable, as when the network is lost, then serves again with the same state. */
    fun offline(block: () -> Unit) {
        shop.stop()
        try { block() } finally { shop.start(port) }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Runs the main looper, letting network threads answer, until the condition holds (or fails after 10 s). */
    fun idleUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Checked after the condition, so a condition met at the deadline still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Real time passes here for work on other threads; the loop polls about every 20 ms.
            Thread.sleep(20)
        }
    }

    /**
     * Recorded before setup(), so a screen whose creation throws is still torn down after the
     * test.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { launched += it }.setup()

    /**
     * Logs a user in as the login screen does (captcha read from the server, token kept in the app's cache) for
     * tests whose job starts logged in.
     */
    fun loginAs(phone: String = ShopServer.SEED_PHONE, password: String = ShopServer.SEED_PASSWORD) {
        val client = OkHttpClient()
        fun call(request: Request) = JsonParser.parseString(client.newCall(request).execute().body()!!.string()).asJsonObject
        val key = call(Request.Builder().url(shop.baseUrl + "verifyCode/base64").build())["key"].asString
        val form = FormBody.Builder().add("account", phone).add("password", password)
            .add("code", shop.captchaCode(key)!!).add("codeKey", key).build()
        val login = call(Request.Builder().url(shop.baseUrl + ShopServer.PREFIX + "user/login").post(form).build())
        Constant.appToken = login["data"].asJsonObject["token"].asString
        SharedPreferencesUtil.saveStr(RuntimeEnvironment.getApplication(), Constant.APP_TOKEN_CACHE_NAME, Constant.APP_TOKEN_KEY, Constant.appToken)
    }

    /** Every text shown in the view tree, in order. */
    fun texts(view: View): List<String> = when {
        // Invisible and gone views hide their whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // This also covers buttons and edit texts, which extend TextView; blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
