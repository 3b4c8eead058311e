package com.dalvorio.sctstore.orders

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.me.selectLogisticsCompany.SelectLogisticsCompanyActivity
import com.dalvorio.stubserver.ShopServer
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Screens of orders, after-sales, evaluations and orders to ship, with orders placed over the shop's HTTP API. */
abstract class OrdersTest : ScreenTest() {

    /** A shop user placing and moving orders over HTTP as the cart, confirm and pay screens would (test set-up only). */
    inner class Customer(private val token: String, private val payPwd: String) {
        /**
         * Each customer gets its own client; calls are synchronous.
         */
        private val http = OkHttpClient()

        /** Calls [path] ("GET x" for a GET) with form/query params and the token; returns data or fails on an error reply. */
        fun call(path: String, vararg params: Pair<String, Any>): JsonElement? {
            // A leading "GET " selects a GET and is removed before the path is joined to the
            // shop's base URL.
            val get = path.startsWith("GET ")
            val url = HttpUrl.parse(shop.baseUrl + ShopServer.PREFIX + path.removePrefix("GET "))!!.newBuilder()
            val form = FormBody.Builder()
            (params.toList() + ("v_zwsk" to token)).forEach { (k, v) -> if (get) url.addQueryParameter(k, "$v") else form.add(k, "$v") }
            // Only a POST gets a body. Without post(), OkHttp's builder sends a GET.
            val request = Request.Builder().url(url.build()).apply { if (!get) post(form.build()) }.build()
            // The reply must be a JSON object; an empty body or a non-object reply throws here.
            val json = JsonParser.parseString(http.newCall(request).execute().body()!!.string()).asJsonObject
            // An error reply throws IllegalStateException naming the path and the server's
            // message.
            check(json["success"].asBoolean) { "$path: ${json["message"]}" }
            // Null when the reply has no data field.
            return json["data"]
        }

        private fun address(settle: JsonObject) = settle["address"].asJsonObject["id"].asInt

        /** Cart → settle → create for goods (id to spec) of cart [type] 1 normal / 2 integral; the order id. */
        fun order(vararg goods: Pair<Int, String>, type: Int = 1): Int {
            // Each good is added to the cart once with num 1. The cart ids are then joined with
            // ";" for the settle call.
            val cartIds = goods.map { (id, attrs) -> call("cart/addCart", "goodsId" to id, "type" to type, "num" to 1, "attrs" to attrs)!!.asString }
            val settle = call("GET cart/cartSettle", "cartIds" to cartIds.joinToString(";"), "area" to type)!!.asJsonObject
            // The address is the one the settle reply chose, so the user needs an address before
            // ordering.
            return call("order/mallOrderCreate", "dataId" to settle["dataId"].asInt, "addressId" to address(settle), "area" to 2)!!.asJsonObject["id"].asInt
        }

        /** Buy now → create for a member product; the order id. */
        fun memberOrder(goodsId: Int = 9, sendWay: Int = 2): Int {
            val settle = call("cart/buyNow", "goodsId" to goodsId, "num" to 1, "attrs" to "Standard")!!.asJsonObject
            return call("order/create", "dataId" to settle["dataId"].asInt, "addressId" to address(settle), "sendWay" to sendWay)!!.asJsonObject["id"].asInt
        }

        fun pay(orderId: Int) = call("pay/mallOrderPay", "orderId" to orderId, "way" to 5, "otherWay" to "", "pwd" to payPwd)
        fun receive(orderId: Int) = call("order/confirmReceipt", "orderId" to orderId, "payPwd" to payPwd)

        /** An order of normal goods paid, shipped by the merchant and received: status 100. */
        fun completedOrder(vararg goods: Pair<Int, String>): Int = order(*goods).also { pay(it); shop.shipOrder(it); receive(it) }
    }

    /** Logs [phone] in, for the app as well as for set-up calls. */
    fun customer(phone: String = ShopServer.SEED_PHONE, password: String = ShopServer.SEED_PASSWORD, payPwd: String = ShopServer.SEED_PAY_PASSWORD): Customer {
        // Constant.appToken is read after the login, so the customer keeps this user's token even
        // after a later login switches the app to someone else.
        loginAs(phone, password)
        return Customer(Constant.appToken, payPwd)
    }

    /** Taps an empty photo slot and picks [n] small images in the album; the album's count limit. */
    fun Activity.pickPhotos(slot: Int, n: Int): Int {
        tap(slot)
        val album = started(EasyPhotosActivity::class.java)
        // Each image is a different colour (RED + i), so no two picked files are identical.
        val photos = ArrayList((1..n).map { i ->
            val file = File(app.cacheDir, "pick$i.png")
            file.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED + i) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Photo(file.path)
        })
        // Hands the photos back as the album's result; idle() then lets the screen add them.
        shadowOf(this).receiveResult(album, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos))
        idle()
        // Returns 0 when the album was started without EXTRA_COUNT.
        return album.getIntExtra(EasyPhotosActivity.EXTRA_COUNT, 0)
    }

    /** Picks [name] in the courier list that [screen] opened and hands it back. */
    fun pickCourier(screen: Activity, name: String) {
        val pick = screen.started(SelectLogisticsCompanyActivity::class.java)
        // Starts the picker from the very intent the screen sent, so its extras reach the picker.
        val couriers = launch(SelectLogisticsCompanyActivity::class.java, pick).get()
        couriers.list().rowWith(name).tap(R.id.cl_container)
        // The picker must have finished on the tap, or its result intent would not be set.
        check(couriers.isFinishing)
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(couriers).resultIntent)
    }


    /** The row of the list whose texts include [text], scrolled into view. */
    fun RecyclerView.rowWith(text: String): View {
        // Only rows that are laid out have views, so each position is scrolled to before its texts
        // are read.
        idleUntil("a row with $text") { (0 until adapter!!.itemCount).any { i -> row(i)?.let { v -> texts(v).any { it.contains(text) } } == true } }
        // The first matching row wins; if none matches, first() throws.
        return (0 until adapter!!.itemCount).map { row(it) }.first { v -> v != null && texts(v).any { it.contains(text) } }!!
    }

    fun RecyclerView.row(i: Int): View? {
        // Without scrolling, a position off screen has no view holder and the result is null.
        scrollToPosition(i)
        idle()
        return findViewHolderForAdapterPosition(i)?.itemView
    }

    /** The latest shown dialog of type [T] (the loading dialog is a dialog too). */
    inline fun <reified T : Dialog> dialog(): T = ShadowDialog.getShownDialogs().filterIsInstance<T>().last { it.isShowing }

    inline fun <reified T : Dialog> shows(): Boolean = ShadowDialog.getShownDialogs().any { it is T && it.isShowing }

    /**
     * Anything that is not an Activity, Dialog or View throws ClassCastException.
     */
    private fun Any.find(id: Int): View = when (this) {
        is Activity -> findViewById(id)
        is Dialog -> findViewById(id)
        else -> (this as View).findViewById(id)
    }

    /** On a screen, dialog or row: tap, read, type into or look at the view [id]. */
    fun Any.tap(id: Int) = find(id).click()
    fun Any.text(id: Int) = (find(id) as TextView).text.toString()
    fun Any.type(id: Int, text: String) = (find(id) as EditText).setText(text)
    fun Any.shown(id: Int) = find(id).isShown
    fun Any.list(id: Int = R.id.rv_list) = find(id) as RecyclerView

    /** The screen this one started last, checked to be a [type]. */
    fun Activity.started(type: Class<*>): Intent = shadowOf(this).nextStartedActivity!!.also { assertEquals(type.name, it.component!!.className) }

    val app get() = RuntimeEnvironment.getApplication()!!
    /**
     * Throws when the shop has no such order.
     */
    fun no(orderId: Int) = shop.orders[orderId]!!.no

    /** Launches the [type] screen that [from] (or the app) started last. */
    fun <T : Activity> next(type: Class<T>, from: Activity? = null): T =
        launch(type, from?.started(type) ?: shadowOf(app).nextStartedActivity).get()


    /** Taps a view the user can see. */
    fun View.click() {
        // Clicking a hidden view fails the test instead of silently running its listener.
        check(isShown) { "${resources.getResourceEntryName(id)} is not shown" }
        performClick()
        // Lets posted work and replies run, so checks after a tap see the result.
        idle()
    }
}
