/*
 * Sends an evaluation's images and form fields to the server and publishes each result as
 * LiveData. upLoadMultiImage posts multipart parts with the app token as a cookie and publishes
 * the parsed PhotosData. submitEvaluateProduct posts a string map and publishes StringData. Both
 * show errors as a toast and signal completion through the shared isComplete, so an observer of
 * isComplete cannot tell which request ended.
 */
package com.dalvorio.sctstore.ui.me.editEvaluate

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.network.request.BaseUploadMultiRequest
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.ui.me.applyRefund.PhotosData
import okhttp3.MultipartBody

class EditEvaluateProductViewModel : BaseViewModel() {
    val submitData = MutableLiveData<StringData>()
    val photosData = MutableLiveData<PhotosData>()

    fun upLoadMultiImage(
        files: MutableList<MultipartBody.Part>,
        lifecycleProvider: LifecycleProvider<*>
    ) {
        // The token is read when the call starts, so it must already be set before an upload.
        val headers = mapOf("cookie" to "v_zwsk=${Constant.appToken}")
        BaseUploadMultiRequest.uploadFiles(
            "api/sctmall/v1/common/uploadIdentity",
            files,
            headers,
            PhotosData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<PhotosData>() {
            override fun onSuccess(value: PhotosData) {
                // postValue can be called from any thread, and observers get the value on the main
                // thread. If several posts land before delivery, only the latest arrives.
                photosData.postValue(value)

            }

            override fun onError(error: String) {
                super.onError(error)
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                isComplete.postValue(true)
            }
        })
    }

    fun submitEvaluateProduct(
        body:HashMap<String,String>,
        lifecycleProvider: LifecycleProvider<*>
    ){
        BasePostRequest.post("api/sctmall/v1/assess/saveBusinessAssessInfo",body,StringData::class.java,lifecycleProvider)
            .subscribe(object :BaseResponseObserver<StringData>(){
                override fun onSuccess(value: StringData) {
                    submitData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext,error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }
}
