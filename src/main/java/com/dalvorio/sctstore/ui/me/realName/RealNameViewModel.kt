/*
 * Sends the name and ID map as a PUT to the setIdentity endpoint and reports the outcome through
 * LiveData. A success posts true to isRealName, an error is shown as a toast after the base
 * handling, and completion posts true to isComplete(). postValue is used, so the results can
 * arrive from any thread.
 */
package com.dalvorio.sctstore.ui.me.realName

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BasePutRequest
import java.util.HashMap

class RealNameViewModel: BaseViewModel() {
    val isRealName = MutableLiveData<Boolean>()

    fun realNameCheck(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePutRequest.put("api/sctmall/v1/user/setIdentity", body, BaseResponse::class.java, lifecycleProvider).subscribe(object : BaseResponseObserver<BaseResponse>() {
            override fun onSuccess(value: BaseResponse) {
                isRealName.postValue(true)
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
}
