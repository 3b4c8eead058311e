/*
 * Runs the two network calls behind the payment-password screen and reports their results as
 * LiveData. getSmsCode posts its map to the SMS endpoint, and modifyPassword sends its map with a
 * PUT. Each success sets its own flag to true, each error shows the message as a toast, and each
 * completion sets isComplete from BaseViewModel. postValue lets these updates come from any
 * thread.
 */
package com.dalvorio.sctstore.ui.me.payPassword

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.network.request.BasePutRequest

class PayPwdViewModel : BaseViewModel() {

    /**
     * Set to true only when the password request succeeds.
     */
    val isModifyPassword = MutableLiveData<Boolean>()
    /**
     * Set to true only when a code request succeeds, which makes the activity start its countdown.
     */
    val isSmsCodeSend = MutableLiveData<Boolean>()

    fun modifyPassword(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The body is sent exactly as the caller built it, with the securityCode and payPwd keys.
        BasePutRequest.put("api/sctmall/v1/user/setCapitalPWD", body, BaseResponse::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<BaseResponse>() {
                    override fun onSuccess(value: BaseResponse) {
                        isModifyPassword.postValue(true)
                    }

                    override fun onError(error: String) {
                        // The base handling runs before the message is shown to the user.
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // Both requests share this flag, so observers cannot tell which one
                        // finished.
                        isComplete.postValue(true)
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
                        isComplete.postValue(true)
                    }
                })
    }
}
