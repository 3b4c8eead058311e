/*
 * Issues GET calls through a GetRequest obtained from RetrofitHelper.instanse() and returns an
 * Observable<T>, with four overloads covering explicit versus default headers and with versus
 * without a string-map body. Each one runs the same pipeline: subscription on Schedulers.io(),
 * conversion via RequestUtil.responseFormat(responseClazz), lifecycle binding via
 * RequestUtil.getLifecycleComposer(lifecycleProvider), then observation on the Android main
 * thread. Because the methods are declared operator get, Kotlin callers can also invoke them with
 * index syntax, for example BaseGetRequest[url, clazz, provider].
 */
package com.dalvorio.sctstore.network.request

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.common.network.request.GetRequest
import com.dalvorio.sctstore.network.RequestUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

object BaseGetRequest {

    /**
     * The body map is converted by RequestUtil.getBody and handed to GetRequest.get together with
     * the caller's headers.
     */
    operator fun <T> get(
        url: String,
        headerMap: Map<String, String>,
        body: HashMap<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(GetRequest::class.java)
            .get(url, headerMap, RequestUtil.getBody(body))
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    operator fun <T> get(
        url: String,
        headerMap: Map<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(GetRequest::class.java)
            .get(url, headerMap)
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * RequestUtil.getHeader() is called each time this method runs, so any change to the default
     * headers reaches this overload without edits at the call sites.
     */
    operator fun <T> get(
        url: String,
        body: HashMap<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(GetRequest::class.java)
            .get(url, RequestUtil.getHeader(), RequestUtil.getBody(body))
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    operator fun <T> get(
        url: String,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(GetRequest::class.java)
            .get(url, RequestUtil.getHeader())
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

}
