/*
 * Sends PUT requests as Observable<T> in the same way as the other request helpers. A PutRequest
 * from RetrofitHelper.instanse() performs the call, with headers either passed in or taken from
 * RequestUtil.getHeader(), and with a body produced by RequestUtil.getBody when one is given.
 * After the call, every overload applies the same chain in the same order: Schedulers.io() for
 * subscription, RequestUtil.responseFormat(responseClazz) for conversion,
 * RequestUtil.getLifecycleComposer(lifecycleProvider) for lifecycle binding, and
 * AndroidSchedulers.mainThread() for delivery.
 */
package com.dalvorio.sctstore.network.request

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.common.network.request.PutRequest
import com.dalvorio.sctstore.network.RequestUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

object BasePutRequest {

    /**
     * Because map sits before observeOn, the responseFormat conversion happens before the switch
     * to the main thread, while the subscriber's callbacks arrive on it.
     */
    fun <T> put(
        url: String,
        headerMap: Map<String, String>,
        body: HashMap<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(PutRequest::class.java)
            .put(url, headerMap, RequestUtil.getBody(body))
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> put(
        url: String,
        headerMap: Map<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(PutRequest::class.java)
            .put(url, headerMap)
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * To send headers other than those from RequestUtil.getHeader(), use one of the headerMap
     * overloads instead.
     */
    fun <T> put(
        url: String,
        body: HashMap<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(PutRequest::class.java)
            .put(url, RequestUtil.getHeader(), RequestUtil.getBody(body))
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> put(
        url: String,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(PutRequest::class.java)
            .put(url, RequestUtil.getHeader())
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

}
