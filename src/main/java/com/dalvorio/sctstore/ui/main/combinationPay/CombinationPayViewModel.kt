/*
 * Sends a mall order payment as a POST request and reports the outcome through LiveData for the UI
 * to observe. A successful response is posted to isPay. An error string is shown as a toast.
 * Completion sets isComplete, which this class does not declare, to true.
 */
package com.dalvorio.sctstore.ui.main.combinationPay

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.me.order.PayOrderData

class CombinationPayViewModel : BaseViewModel() {

    val isPay = MutableLiveData<PayOrderData>()

    fun payOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post("api/sctmall/v1/pay/mallOrderPay", body, PayOrderData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<PayOrderData>() {
                override fun onSuccess(value: PayOrderData) {
                    // postValue is used instead of setValue, so the result can be delivered from
                    // any thread; observers still receive it on the main thread.
                    isPay.postValue(value)
                }

                override fun onError(error: String) {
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
