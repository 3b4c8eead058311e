/*
 * Fetches one page of withdrawal records over GET and reports the outcome through LiveData that
 * the activity observes: the parsed response, the error text and a completion signal. Values go
 * out with postValue, so the callbacks may run off the main thread while observers still receive
 * them on it.
 */
package com.dalvorio.sctstore.ui.me.withdrawDetail

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class WithdrawDetailViewModel : BaseViewModel() {
    val balanceDetailData = MutableLiveData<withdrawDetailData>()


    /**
     * body supplies the request parameters, which the activity fills with pageNo and pageSize.
     */
    fun getWithdrawDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            url = "api/sctmall/v1/assets/withdraw/details",
            body = body,
            responseClazz = withdrawDetailData::class.java,
            lifecycleProvider = lifecycleProvider
        ).subscribe(object : BaseResponseObserver<withdrawDetailData>() {
            override fun onSuccess(value: withdrawDetailData) {
                balanceDetailData.postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                // The error is shown to the user here; the activity's error observer only corrects
                // paging.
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
