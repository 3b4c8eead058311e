/*
 * Builds multipart upload calls on the UploadRequest Retrofit service and wraps each one in the
 * same Rx chain. The chain converts the raw response into responseClazz with
 * RequestUtil.responseFormat, ties the stream to the given LifecycleProvider and delivers results
 * on the Android main thread. The two overloads differ only in whether a string map is sent along
 * with the file part.
 */
package com.dalvorio.sctstore.network.request

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.common.network.request.UploadRequest
import com.dalvorio.sctstore.network.RequestUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody

object BaseUploadRequest {
    /**
     * 上传文件
     */
    fun <T> uploadFile(url: String, file: MultipartBody.Part, responseClazz: Class<T>, lifecycleProvider:LifecycleProvider<*>): Observable<T> {
        // subscribeOn puts the request and the conversion step on the IO scheduler; only the code
        // after observeOn, which is the subscriber's callbacks, runs on the main thread.
        return RetrofitHelper.instanse().create(UploadRequest::class.java)
            .uploadFile(url,file)
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 上传文件
     */
    fun <T> uploadFile(url: String, file: MultipartBody.Part,map:Map<String,String> ,responseClazz:Class<T>,lifecycleProvider:LifecycleProvider<*>):Observable<T>{
        // The chain is the same as the overload above, with map passed to the service call next to
        // the file part.
        return RetrofitHelper.instanse().create(UploadRequest::class.java)
            .uploadFile(url,file,map)
            .subscribeOn(Schedulers.io())
            .map(RequestUtil.responseFormat(responseClazz))
            .compose(RequestUtil.getLifecycleComposer(lifecycleProvider))
            .observeOn(AndroidSchedulers.mainThread())
    }
}
