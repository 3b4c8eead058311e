/*
 * Loads one page of orders for SendOrderActivity and publishes it through LiveData. The activity
 * observes the no-argument getSendOrderList and isComplete, and calls the two-argument overload
 * with status, pageNo and pageSize. On success the page is posted, on error a toast is shown, and
 * on completion true is posted so the activity can stop its loading indicators.
 */
package com.dalvorio.sctstore.ui.me.sendOrder

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import io.reactivex.disposables.Disposable

class SendOrderViewModel : BaseViewModel() {

    private val sendOrderList: MutableLiveData<MeSendOrderData> = MutableLiveData()
    fun getSendOrderList(): MutableLiveData<MeSendOrderData> {
        return sendOrderList
    }

    // The list request still under way; the next one cancels it, so a late page of the other tab
    // cannot land.
    private var listRequest: Disposable? = null

    fun getSendOrderList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/order/getOrders", body, MeSendOrderData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<MeSendOrderData>() {
                    override fun onSubscribe(d: Disposable) {
                        listRequest?.dispose()
                        listRequest = d
                    }

                    override fun onSuccess(value: MeSendOrderData) {
                        // postValue works from any thread and delivers on the main thread. If
                        // several values are posted before delivery, only the last one reaches
                        // observers.
                        getSendOrderList().postValue(value)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // The activity reacts to the event itself, not to the true value.
                        isComplete().postValue(true)
                    }
                })
    }
}
