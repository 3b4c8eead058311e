/*
 * Fetches a MeTokenData response by GET and passes it to observers through LiveData. Errors are
 * shown as a toast, and completion is signalled through the base view model's isComplete() flag.
 */
package com.dalvorio.sctstore.ui.me.meToken

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class MeTokenViewModel: BaseViewModel(){

    val meTokenData = MutableLiveData<MeTokenData>()

    fun getMeToken(lifecycleProvider: LifecycleProvider<*>){
        // The request sends an empty parameter map, and the caller's lifecycle provider is passed
        // along with it.
        BaseGetRequest.get("api/sctmall/v1/assets/myCoin",  hashMapOf<String, String>(), MeTokenData::class.java,
            lifecycleProvider)
            .subscribe(object : BaseResponseObserver<MeTokenData>(){
                override fun onSuccess(value: MeTokenData) {
                    // postValue may be called off the main thread, and observers receive the value
                    // on the main thread.
                    meTokenData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext,error)
                }


                override fun onComplete() {
                    super.onComplete()
                    // Completion is posted as a separate flag after the base onComplete handling,
                    // apart from the data itself.
                    isComplete().postValue(true)
                }
            })
    }
}
