/*
 * Uploads lists of multipart file parts through an UploadMultiRequest from
 * RetrofitHelper.instanse(). The returned Observable<T> subscribes on the IO scheduler, converts
 * the response with RequestUtil.responseFormat(responseClazz), is bound to lifecycleProvider and
 * emits on the Android main thread. Unlike the other request helpers, neither overload supplies
 * headers, and the second one also forwards a string map alongside the files.
 */
package com.dalvorio.sctstore.network.request

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.common.network.request.UploadMultiRequest
import com.dalvorio.sctstore.network.RequestUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody

object BaseUploadMultiRequest {

    fun <T> uploadFiles(
        url: String,
        files: MutableList<MultipartBody.Part>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(UploadMultiRequest::class.java)
            .uploadFiles(url, files)
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * map is passed to uploadFiles unchanged, without going through RequestUtil.getBody as the
     * body maps in the other request helpers do.
     */
    fun <T> uploadFiles(
        url: String,
        files: MutableList<MultipartBody.Part>,
        map: Map<String, String>,
        responseClazz: Class<T>,
        lifecycleProvider: LifecycleProvider<*>
    ): Observable<T> {
        return RetrofitHelper.instanse().create(UploadMultiRequest::class.java)
            .uploadFiles(url, files, map)
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }
}
