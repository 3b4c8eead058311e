/*
 * Sends the password change as a PUT request and reports the result through LiveData. A success
 * posts true to isModifyPassword, an error shows its message as a toast, and completion posts true
 * to the inherited isComplete. postValue is used so these updates can come from any thread.
 */
package com.dalvorio.sctstore.ui.me.modifyPassword

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BasePutRequest

/**
 * 修改密码的ViewModel
 */
class ModifyPasswordViewModel : BaseViewModel() {

    /**
     * This is only ever set to true, and only on success.
     */
    val isModifyPassword = MutableLiveData<Boolean>()

    /**
     * lifecycleProvider is passed to the request so that the subscription can be bound to the
     * caller's lifecycle.
     */
    fun modifyPassword(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePutRequest.put(
            "api/sctmall/v1/user/changePwd",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isModifyPassword.postValue(true)
                }

                override fun onError(error: String) {
                    // The base handling runs first, then the error text is shown to the user.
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
