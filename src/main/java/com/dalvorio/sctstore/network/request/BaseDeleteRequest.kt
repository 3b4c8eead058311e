/*
 * Builds DELETE calls as RxJava Observables of a caller-chosen type T, in four overloads that
 * differ only in whether the caller supplies the header map and whether a string-map body is sent.
 * Every overload takes a DeleteRequest from RetrofitHelper.instanse(), subscribes on the IO
 * scheduler, converts the raw response with RequestUtil.responseFormat(responseClazz), ties the
 * stream to lifecycleProvider through RequestUtil.getLifecycleComposer, and delivers results on
 * the Android main thread. When no header map is given, RequestUtil.getHeader() fills it in.
 */
package com.dalvorio.sctstore.network.request

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.common.network.request.DeleteRequest
import com.dalvorio.sctstore.network.RequestUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

object BaseDeleteRequest {

    /**
     * Only the given headerMap is sent, because RequestUtil.getHeader() is not called in this
     * overload. The body map is converted by RequestUtil.getBody before it is passed to
     * DeleteRequest.delete.
     */
    fun <T> delete(
        url: String,
        headerMap: Map<String, String>,
        body: HashMap<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        // observeOn comes last, so the conversion in map and the lifecycle composer both run
        // before the switch to the main thread, and only the subscriber's callbacks run there.
        return RetrofitHelper.instanse().create(DeleteRequest::class.java)
            .delete(url, headerMap, RequestUtil.getBody(body))
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> delete(
        url: String,
        headerMap: Map<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(DeleteRequest::class.java)
            .delete(url, headerMap)
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> delete(
        url: String,
        body: HashMap<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(DeleteRequest::class.java)
            .delete(url, RequestUtil.getHeader(), RequestUtil.getBody(body))
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> delete(
        url: String,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(DeleteRequest::class.java)
            .delete(url, RequestUtil.getHeader())
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }
}
