/*
 * Provides the pieces that request code chains onto Retrofit observables: thread switching,
 * decoding of raw JSON strings into response classes, lifecycle binding, and the shared header and
 * body fields. Apart from the shared gson instance, every function keeps no state.
 */
package com.dalvorio.sctstore.network

import com.google.gson.Gson
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.sctstore.constant.Constant
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

object RequestUtil {

    var gson: Gson = RetrofitHelper.formatGson

    /**
     * Runs the upstream work on the IO scheduler and delivers the results on the Android main
     * thread.
     */
    fun <T> schedulers(): ObservableTransformer<T, T> = ObservableTransformer { observable ->
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> responseFormat(clazz: Class<T>): Function<String, T> = object : Function<String, T> {
        @Throws(JSONException::class)
        override fun apply(t: String): T = when (String::class.java) {
            // When the requested type is String, the raw text is passed through without parsing.
            clazz -> clazz.cast(t) as T
            else -> JSONObject(t).run {
                // For a failed reply that still carries data, that field is dropped before
                // decoding. For example, {"success":false,"data":"","message":"x"} becomes
                // {"success":false,"message":"x"}, so Gson never sees the data value.
                when (has("success") && has("data") && !getBoolean("success")) {
                    true -> {
                        remove("data")
                        gson.fromJson(toString(), clazz)
                    }
                    else -> {
                        gson.fromJson(t, clazz)
                    }
                }
            }
        }
    }

    /**
     * Fragments unsubscribe when their view is destroyed, activities at the opposite lifecycle
     * event, and any other provider gets a pass-through transformer.
     */
    fun <T> getLifecycleComposer(lifecycleProvider: LifecycleProvider<*>): ObservableTransformer<T, T> = when (lifecycleProvider) {
        is RxFragment -> lifecycleProvider.bindUntilEvent(FragmentEvent.DESTROY_VIEW)
        is RxAppCompatActivity -> lifecycleProvider.bindToLifecycle()
        else -> ObservableTransformer { observable -> observable }
    }

    fun getHeader(): Map<String, String> = mutableMapOf(Pair("User-Agent", "Android"))

    /**
     * Adds language and v_zwsk to the caller's map in place, replacing any values already under
     * those keys, and returns that same map.
     */
    fun getBody(body: HashMap<String, String>): HashMap<String, String> {
        body.put("language", Constant.language)
        body.put("v_zwsk", Constant.appToken)
        return body
    }

}
