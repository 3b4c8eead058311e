package com.dalvorio.sctstore.pay

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.cart.cart.CartSettleData
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import com.dalvorio.sctstore.wxapi.WXPayEntryActivity
import com.dalvorio.stubserver.CartRow
import com.dalvorio.stubserver.ShopServer
import com.google.gson.Gson
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers shared by the cart, checkout, payment and address tests. */
abstract class PayScreenTest : ScreenTest() {


    /**
     * Idling after the click runs the work the click posted before anything is asserted.
     */
    fun View.click() = performClick().also { idle() }


    inline fun <reified T : Dialog> dialog(): T {
        idleUntil("a ${T::class.java.simpleName}") { ShadowDialog.getShownDialogs().any { it is T && it.isShowing } }
        // The last showing one is taken, since earlier dialogs of the same type can stay in the
        // shown list.
        return ShadowDialog.getShownDialogs().filterIsInstance<T>().last { it.isShowing }
    }

    fun RecyclerView.row(i: Int): View {
        // Fixed measure and layout make the RecyclerView bind its rows; otherwise the view holder
        // is null. 4000 px tall lets every row in these tests be laid out.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The intent of the next [type] screen that [from] started (waiting for it if need be). */
    fun started(from: Activity, type: Class<*>): Intent {
        var found: Intent? = null
        idleUntil("${type.simpleName} to start") {
            // This drains started intents until one of [type] turns up. Intents skipped on the way
            // are lost to later calls.
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }?.also { found = it } != null
        }
        return found!!
    }

    /** The next [type] screen that [from] started, launched as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T = launch(type, started(from, type)).get()

    /** Settles cart rows ([area] 1 normal, 2 integral) or buys [goodsId] now, as the cart and goods screens do. */
    fun settle(cartIds: List<Int>? = null, area: Int = 1, goodsId: Int = 0): CartSettleData {
        // Cart settlement is a GET with ids joined by ';', so [3, 5] gives "3;5". Buy-now is a
        // POST of one unit of [goodsId].
        val url = shop.baseUrl + ShopServer.PREFIX + if (cartIds != null) "cart/cartSettle?area=$area&cartIds=${cartIds.joinToString(";")}" else "cart/buyNow"
        val form = FormBody.Builder().add("goodsId", "$goodsId").add("num", "1").build()
        // The app token goes in the cookie, so the server sees the logged-in user.
        val request = Request.Builder().url(url).header("Cookie", "v_zwsk=${Constant.appToken}")
        val body = OkHttpClient().newCall((if (cartIds != null) request else request.post(form)).build()).execute().body()!!.string()
        return Gson().fromJson(body, CartSettleData::class.java)
    }

    /** Places the order of a settlement as the confirm screen would; gives its id. */
    fun placeOrder(settle: CartSettleData): Int {
        val form = FormBody.Builder().add("dataId", settle.data!!.dataId!!).add("addressId", settle.data!!.address!!.id!!).add("area", "2").build()
        OkHttpClient().newCall(Request.Builder().url(shop.baseUrl + ShopServer.PREFIX + "order/mallOrderCreate")
            .header("Cookie", "v_zwsk=${Constant.appToken}").post(form).build()).execute().close()
        // The new order's id is read as the last key, so shop.orders must keep insertion order.
        return shop.orders.keys.last()
    }

    /**
     * FROM_TYPE defaults to 2. Member goods pass 1.
     */
    fun confirm(data: CartSettleData, fromType: Int = 2): ConfirmOrderActivity = launch(ConfirmOrderActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity::class.java).putExtra("PRODUCT_LIST_DATA", data).putExtra("FROM_TYPE", fromType)).get()

    /** The user allowed the permissions Alipay asks for. */
    fun allowAlipay() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** WeChat answers the last PayReq (errCode 0 paid, -2 cancelled) as it does: through the SDK's channel to WXPayEntryActivity. */
    fun weChatAnswers(errCode: Int) {
        // The PayReq goes out as the pay request's answer is handled, before the loading dialog closes.
        idleUntil("the PayReq") { ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.iv_loading) != null } }
        val app = RuntimeEnvironment.getApplication()
        val extras = Bundle().apply {
            // prepayId is the newest pending trade, so the answer matches the trade just started.
            // With no trade, it is null.
            PayResp().also { it.errCode = errCode; it.prepayId = shop.pendingTrades().lastOrNull() }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name; bundle = extras; content = "weixin://sendresp"
        })
        // The SDK's send starts WXPayEntryActivity through an intent. This launches it as the
        // system would.
        val entry = launch(WXPayEntryActivity::class.java, generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == WXPayEntryActivity::class.java.name })
        // Entry must finish once it has handled the answer.
        check(entry.get().isFinishing)
    }

    /** The seed user's cart row of [goodsId] ([type] 1 normal, 2 integral), as added from a goods screen. */
    fun inCart(goodsId: Int, num: Int, type: Int = 1): Int = synchronized(shop.lock) {
        val u = shop.userByPhone(ShopServer.SEED_PHONE)!!
        val g = shop.goods[goodsId]!!
        // Price and default attribute are copied from the goods when the row is made.
        CartRow(shop.nextId(), u.id, goodsId, type, num, g.price, g.defaultAttr).also { shop.carts += it }.id
    }
}
