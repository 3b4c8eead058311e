/*
 * Sends bank-card changes to the server and reports each outcome through LiveData for a screen to
 * observe. addBankCard posts the given fields to the add endpoint, and setDefaultBankCard sends
 * them with a PUT to the default endpoint. Each method subscribes the same kind of observer. That
 * observer sets its own success flag, shows the error text as a toast on failure, and on
 * completion posts true to the shared isComplete() signal from BaseViewModel so the screen can end
 * a loading state.
 */
package com.dalvorio.sctstore.ui.me.addBandCard

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.network.request.BasePutRequest
import java.util.HashMap

class AddBankCardViewModel : BaseViewModel() {
    /**
     * Posted true only after a successful add and never set to false here, so observers see only
     * success events.
     */
    val isAdd = MutableLiveData<Boolean>()
    /**
     * Posted true only after the default card is set; like isAdd, it carries no failure value.
     */
    val isDefault = MutableLiveData<Boolean>()

    fun addBankCard(body: HashMap<String, String>,lifecycleProvider: LifecycleProvider<*>){
        BasePostRequest.post("api/sctmall/v1/bank/add",body,BaseResponse::class.java,lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>(){
                override fun onSuccess(value: BaseResponse) {
                    isAdd.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext,error)
                }

                override fun onComplete() {
                    super.onComplete()
                    // postValue rather than setValue lets this run off the main thread. Observers
                    // receive the value on the main thread, and if several posts arrive before it
                    // is dispatched, only the last is delivered.
                    isComplete().postValue(true)
                }
            })
    }
    /**
     * body names the card to make the default (cardId).
     */
    fun setDefaultBankCard(body: HashMap<String, String>,lifecycleProvider: LifecycleProvider<*>){
        BasePutRequest.put("api/sctmall/v1/bank/default", body,BaseResponse::class.java,lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>(){
                override fun onSuccess(value: BaseResponse) {
                    isDefault.postValue(true)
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
