/*
 * Fetches a captcha image and submits logins, publishing results through LiveData that the screen
 * observes. Each request is tied to the caller's lifecycle provider, and its observer posts parsed
 * data on success and posts true to the shared completion flag once the request completes. A
 * failed image fetch posts a sentinel value, while a failed login shows a toast.
 */
package com.dalvorio.sctstore.ui.login.login

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.login.register.ImageCodeData
import java.util.HashMap

class LoginViewModel : BaseViewModel() {

    companion object {
        /**
         * Sentinel placed in both fields of ImageCodeData when fetching the image fails, so
         * observers can tell a failure from a real image.
         */
        const val ERROR_IMAGE_CODE = "errorImageCode"
    }

    val imageCodeData = MutableLiveData<ImageCodeData>()

    val loginData = MutableLiveData<LoginData>()

    fun getImageCode(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("verifyCode/base64", ImageCodeData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<ImageCodeData>() {
                // Overrides the base dispatch so that a response missing either field goes to
                // onError instead of onSuccess.
                override fun onNext(value: ImageCodeData?) {
                    // Only a response carrying both the image and its key is usable
                    if (value?.imgCode != null && value.key != null) {
                        onSuccess(value)
                    } else {
                        val string = App.appContext.getString(R.string.load_image_code_fail)
                        onError(string)
                    }
                }

                override fun onSuccess(value: ImageCodeData) {
                    imageCodeData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // Posts a value rather than nothing, so observers still receive an update and
                    // can check it for ERROR_IMAGE_CODE.
                    imageCodeData.postValue(ImageCodeData(ERROR_IMAGE_CODE, ERROR_IMAGE_CODE))
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }

    fun login(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/user/login",
            body,
            LoginData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<LoginData>() {
            override fun onSuccess(value: LoginData) {
                loginData.postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                // On failure nothing is posted to loginData, and the message reaches the user only
                // through this toast.
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                isComplete().postValue(true)
            }
        })
    }

}
