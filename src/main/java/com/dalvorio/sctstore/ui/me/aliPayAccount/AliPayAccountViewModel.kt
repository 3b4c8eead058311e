/*
 * Saves the user's ali account with a PUT to the setAli endpoint. On success, setAliPayAccountData
 * is posted true; on error, the message is shown as a toast. On completion, the shared
 * isComplete() signal from BaseViewModel is posted so the screen can hide its loading indicator.
 */
package com.dalvorio.sctstore.ui.me.aliPayAccount

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BasePutRequest
import java.util.HashMap

class AliPayAccountViewModel :BaseViewModel(){

    /**
     * Only ever posted true, so an observer can treat any emission as a successful save.
     */
    val setAliPayAccountData = MutableLiveData<Boolean>()

    fun setAliPayAccount(body: HashMap<String,String>,lifecycleProvider: LifecycleProvider<*>){
        BasePutRequest.put("api/sctmall/v1/user/setAli",body,BaseResponse::class.java,lifecycleProvider)
            .subscribe(object :BaseResponseObserver<BaseResponse>(){
                override fun onSuccess(value: BaseResponse) {
                    setAliPayAccountData.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext,error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }
}
