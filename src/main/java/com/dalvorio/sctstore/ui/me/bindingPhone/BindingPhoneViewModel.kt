/*
 * Runs the three network calls of the phone-binding screen: fetch an image captcha, request an SMS
 * code, then submit the new phone. Each call subscribes a BaseResponseObserver tied to the
 * caller's LifecycleProvider. Success sets a LiveData for that call. Failure either posts a
 * sentinel captcha or shows a toast. After super.onComplete(), each call also sets the inherited
 * isComplete flag.
 */
package com.dalvorio.sctstore.ui.me.bindingPhone

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.network.request.BasePutRequest
import com.dalvorio.sctstore.ui.login.register.ImageCodeData

class BindingPhoneViewModel : BaseViewModel() {

    companion object {
        /**
         * Put into both fields of ImageCodeData on failure, so observers can tell a failed load
         * from a real captcha on the same LiveData.
         */
        const val ERROR_IMAGE_CODE = "errorImageCode"
    }

    /**
     * Holds either a captcha with both fields present or the ERROR_IMAGE_CODE sentinel pair.
     */
    val imageCodeData = MutableLiveData<ImageCodeData>()
    /**
     * Only ever set to true, on success; a failure shows a toast instead of posting false.
     */
    val isSmsCodeSend = MutableLiveData<Boolean>()
    val isBindingPhone = MutableLiveData<Boolean>()


    fun getImageCode(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            "verifyCode/base64",
            ImageCodeData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<ImageCodeData>() {
            override fun onNext(value: ImageCodeData?) {

                // A captcha is usable only when both the image and the key are present. A null
                // value or a missing field goes to onError with a localized message, so observers
                // never receive a partial ImageCodeData.
                if (value != null && value.imgCode != null && value.key != null) {
                    onSuccess(value)
                } else {
                    onError(App.appContext.getString(R.string.load_image_code_fail))
                }

            }

            override fun onSuccess(value: ImageCodeData) {
                // postValue may be called from any thread and delivers the latest value on the
                // main thread.
                imageCodeData.postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                imageCodeData.postValue(ImageCodeData(ERROR_IMAGE_CODE, ERROR_IMAGE_CODE))
            }

            override fun onComplete() {
                super.onComplete()
                isComplete.postValue(true)
            }
        })
    }

    fun getSmsCode(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The caller fills body with the request fields as string pairs; nothing here checks them.
        BasePostRequest.post("api/sctmall/v1/common/smsCode", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isSmsCodeSend.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // The error text from the observer is shown to the user as it is.
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    fun bindingPhone(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // Sent as a PUT; isBindingPhone turns true only once this request succeeds.
        BasePutRequest.put("api/sctmall/v1/user/modifyPhone", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isBindingPhone.postValue(true)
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
}
