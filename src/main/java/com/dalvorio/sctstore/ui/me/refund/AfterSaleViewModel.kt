/*
 * Fetches one page of after-sale records from a GET endpoint and exposes the outcome through
 * LiveData. getAfterSale sends the caller's query map and lifecycle provider to BaseGetRequest,
 * posts a successful response to afterSaleData, shows an error message as a toast, and posts true
 * to the inherited isComplete when the stream completes. The activity observes both: afterSaleData
 * to fill the list, isComplete to stop loading indicators.
 */
package com.dalvorio.sctstore.ui.me.refund

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class AfterSaleViewModel : BaseViewModel() {
    val afterSaleData = MutableLiveData<AfterSaleData>()

    /**
     * body carries the query parameters, such as the page number and page size built by the
     * caller.
     */
    fun getAfterSale(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/customer/searchCustomer", body, AfterSaleData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<AfterSaleData>() {
                    override fun onSuccess(value: AfterSaleData) {
                        // postValue delivers on the main thread from any thread; several posts
                        // made before delivery collapse to the last one.
                        afterSaleData.postValue(value)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // isComplete only signals that a request finished; its value is always
                        // true here.
                        isComplete.postValue(true)
                    }
                })
    }
}
