/*
 * Runs the three network calls of a sign-up screen (fetching an image code, requesting an SMS code
 * and submitting registration) and reports each outcome through LiveData fields that the screen
 * observes. Each call subscribes an anonymous BaseResponseObserver tied to the given lifecycle
 * provider. On success it sets the matching LiveData, and in onComplete it posts true to
 * isComplete() from the base class. A failed image-code load is signalled by posting an
 * ImageCodeData whose fields both hold ERROR_IMAGE_CODE. SMS and register failures instead show
 * the error text as a toast.
 */
package com.dalvorio.sctstore.ui.login.register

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

class RegisterViewModel : BaseViewModel() {
    val imageCodeData = MutableLiveData<ImageCodeData>()
    /**
     * Only ever posted true, on a successful send; a failure leaves it unchanged and shows a
     * toast.
     */
    val isSmsCodeSend = MutableLiveData<Boolean>()
    /**
     * Like isSmsCodeSend, only ever posted true; a failed registration shows up as a toast
     * instead.
     */
    val isRegister = MutableLiveData<Boolean>()

    fun getImageCode(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("verifyCode/base64", ImageCodeData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<ImageCodeData>() {
                    override fun onNext(value: ImageCodeData?) {
                        // A response is used only when both imgCode and key are non-null.
                        // Otherwise onError is called directly with the localized failure text, so
                        // observers still receive the ERROR_IMAGE_CODE value rather than nothing.
                        if (value?.imgCode != null && value.key != null) {
                            onSuccess(value)
                        } else {
                            onError(App.appContext.getString(R.string.load_image_code_fail))
                        }
                    }

                    override fun onSuccess(value: ImageCodeData) {
                        imageCodeData.postValue(value)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        imageCodeData.postValue(ImageCodeData(ERROR_IMAGE_CODE, ERROR_IMAGE_CODE))
                    }

                    override fun onComplete() {
                        super.onComplete()
                        isComplete().postValue(true)
                    }
                })
    }

    fun getSmsCode(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post("api/sctmall/v1/common/smsCode", body, BaseResponse::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<BaseResponse>() {
                    override fun onSuccess(value: BaseResponse) {
                        isSmsCodeSend.postValue(true)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        isComplete().postValue(true)
                    }
                })
    }

    fun register(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post("api/sctmall/v1/user/register", body, BaseResponse::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<BaseResponse>() {
                    override fun onSuccess(value: BaseResponse) {
                        isRegister.postValue(true)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        isComplete().postValue(true)
                    }
                })
    }

    companion object {
        /**
         * Put in both fields of ImageCodeData when loading fails, so observers of imageCodeData
         * can tell a failure from a received code, which always passes the null check in onNext.
         */
        const val ERROR_IMAGE_CODE = "errorImageCode"
    }
}
