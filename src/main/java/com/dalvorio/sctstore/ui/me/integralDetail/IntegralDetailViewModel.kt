/*
 * Fetches integral detail entries with a GET request bound to the caller's lifecycle provider and
 * publishes the parsed response through LiveData. Errors show a toast and are posted to the error
 * message. Completion is signalled separately, so observers can stop their loading indicators
 * there and not in the data observer.
 */
package com.dalvorio.sctstore.ui.me.integralDetail

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class IntegralDetailViewModel : BaseViewModel() {
    val integralDetailData = MutableLiveData<IntegralDetailData>()

    fun getIntegralDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/assets/integralDetails", body, IntegralDetailData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<IntegralDetailData>() {
                override fun onSuccess(value: IntegralDetailData) {
                    // postValue is used because the callback may run off the main thread.
                    // Observers still receive the value on the main thread.
                    integralDetailData.postValue(value)
                }

                // The base handler runs first. The same message is then toasted and posted, so the
                // UI can react to it beyond the toast.
                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    errorMessage.postValue(error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }
}
