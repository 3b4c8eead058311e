/*
 * Drives the account-recovery flow's network calls and reports their outcomes through LiveData.
 * Each public method starts one request bound to the given lifecycle provider and subscribes an
 * anonymous observer whose callbacks post to the matching field: imageCodeData for the captcha
 * image, isSmsCodeSend for the SMS code and isFindPassword for the PUT to user/forget. Every
 * onError and onComplete posts true to the inherited isComplete. All fields are written with
 * postValue, so the callbacks may run off the main thread, and several quick posts may reach
 * observers as only the last one.
 */
package com.dalvorio.sctstore.ui.login.findPassword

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

class FindPasswordViewModel : BaseViewModel() {

    /**
     * Holds the latest captcha; on failure it receives ImageCodeData built from ERROR_IMAGE_CODE
     * rather than staying unchanged, so observers hear about failures as well.
     */
    val imageCodeData: MutableLiveData<ImageCodeData> = MutableLiveData()

    /**
     * Only ever set to true, once per successful SMS request; observers react to each post rather
     * than to a change of value.
     */
    val isSmsCodeSend: MutableLiveData<Boolean> = MutableLiveData()

    val isFindPassword: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * 获取图形验证码
     */
    fun getImageCode(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("verifyCode/base64", ImageCodeData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<ImageCodeData>() {
                override fun onNext(value: ImageCodeData?) {
                    // A response can arrive with missing fields; both imgCode and key are
                    // required, otherwise the response is routed into onError as if the request
                    // had failed.
                    if (value?.imgCode != null && value.key != null) {
                        onSuccess(value)
                    } else {
                        val error = App.appContext.getString(R.string.load_image_code_fail)
                        // Calling onError here does not end the stream itself, so onComplete may
                        // still follow and isComplete is then posted twice.
                        onError(error)
                    }
                }

                override fun onSuccess(value: ImageCodeData) {
                    imageCodeData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // Both arguments are the sentinel, so an observer comparing imgCode with
                    // ERROR_IMAGE_CODE can show a retry state instead of decoding it.
                    imageCodeData.postValue(ImageCodeData(ERROR_IMAGE_CODE, ERROR_IMAGE_CODE))
                    // A failed request ends the stream without onComplete, so the loading
                    // indicator is hidden here too.
                    isComplete.postValue(true)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Completion only hides the loading indicator.
                    isComplete.postValue(true)
                }
            })
    }

    fun getSmsCode(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/common/smsCode",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isSmsCodeSend.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // The error text is shown to the user as it arrives; no LiveData carries the
                    // failure, so callers only see isComplete.
                    ToastUtil.showToast(App.appContext, error)
                    isComplete.postValue(true)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    fun findPassword(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePutRequest.put(
            "api/sctmall/v1/user/forget",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                // Success is signalled only through isFindPassword; the response body itself is
                // not read.
                override fun onSuccess(value: BaseResponse) {
                    isFindPassword.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    isComplete.postValue(true)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    companion object {
        /**
         * Failure sentinel stored in ImageCodeData; LoginActivity imports it and compares imgCode
         * with it before Base64-decoding.
         */
        const val ERROR_IMAGE_CODE = "errorImageCode"
    }

}
