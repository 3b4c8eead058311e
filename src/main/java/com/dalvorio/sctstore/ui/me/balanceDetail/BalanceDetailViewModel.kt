/*
 * Fetches balance-detail entries with a GET request and passes the outcome to observers. A
 * successful result goes into balanceDetailData, an error is shown as a toast, and isComplete is
 * posted true from onComplete so the screen can end its loading state.
 */
package com.dalvorio.sctstore.ui.me.balanceDetail

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class BalanceDetailViewModel: BaseViewModel(){
    val balanceDetailData: MutableLiveData<BalanceDetailData> = MutableLiveData()

    /**
     * body holds the request parameters, and lifecycleProvider is handed to the request together
     * with them.
     */
    fun getBalanceDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/assets/getAssetsDetail", body, BalanceDetailData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BalanceDetailData>() {
                override fun onSuccess(value: BalanceDetailData) {
                    // postValue lets the result be delivered from a background thread; observers
                    // see only the latest posted value.
                    balanceDetailData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // The error text from the observer is shown directly as a toast, using the
                    // application context.
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Posted apart from the data, so observers can end loading or refresh
                    // indicators.
                    isComplete.postValue(true)
                }
            })
    }
}
