/*
 * Wraps POST calls in RxJava. Each overload creates a PostRequest from RetrofitHelper.instanse()
 * and sends it with either the caller's headers or RequestUtil.getHeader(). When a string map is
 * supplied, RequestUtil.getBody turns it into the request body. The returned Observable<T>
 * subscribes on the IO scheduler, maps the response into responseClazz through
 * RequestUtil.responseFormat, is bound to the caller's lifecycle by
 * RequestUtil.getLifecycleComposer, and emits on the Android main thread. The four overloads
 * differ only in these two choices.
 */
package com.dalvorio.sctstore.network.request

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.common.network.request.PostRequest
import com.dalvorio.sctstore.network.RequestUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

object BasePostRequest {

    fun <T> post(
        url: String,
        headerMap: Map<String, String>,
        body: HashMap<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(PostRequest::class.java)
            .post(url, headerMap, RequestUtil.getBody(body))
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Without a body map, PostRequest.post receives just the URL and headers, while the lifecycle
     * binding and main-thread delivery still apply.
     */
    fun <T> post(
        url: String,
        headerMap: Map<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(PostRequest::class.java)
            .post(url, headerMap)
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> post(
        url: String,
        body: HashMap<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(PostRequest::class.java)
            .post(url, RequestUtil.getHeader(), RequestUtil.getBody(body))
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This overload uses the default headers from RequestUtil.getHeader() and no body, so apart
     * from those headers the URL carries everything the call sends.
     */
    fun <T> post(
        url: String,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(PostRequest::class.java)
            .post(url, RequestUtil.getHeader())
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

}
