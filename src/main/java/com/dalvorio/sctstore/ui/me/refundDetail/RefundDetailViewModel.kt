/*
 * Runs the refund screen's four network calls and reports the results through LiveData. The detail
 * fetch fills serviceOrderDetailData, either cancel call sets isCancel, and the logistics update
 * sets isSet. Every call shows its error as a toast and posts true to the inherited isComplete
 * when the stream completes. The caller builds each request map and passes its lifecycle provider,
 * which binds the subscription to that lifecycle.
 */
package com.dalvorio.sctstore.ui.me.refundDetail

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.network.request.BasePutRequest
import java.util.HashMap

class RefundDetailViewModel : BaseViewModel() {
    /**
     * postValue is used so the observer callbacks can update these values from any thread; the
     * main thread receives them later.
     */
    val serviceOrderDetailData = MutableLiveData<RefundDetailData>()
    /**
     * Both cancel endpoints post true here and nothing posts false, so observers cannot tell which
     * cancel succeeded.
     */
    val isCancel = MutableLiveData<Boolean>()
    val isSet = MutableLiveData<Boolean>()

    fun getServiceOrderDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The body map is passed unchanged to BaseGetRequest.get, which parses the response into
        // RefundDetailData.
        BaseGetRequest.get<RefundDetailData>("api/sctmall/v1/customer/getDetail", body, RefundDetailData::class.java, lifecycleProvider).subscribe(object : BaseResponseObserver<RefundDetailData>() {
            override fun onSuccess(value: RefundDetailData) {
                serviceOrderDetailData.postValue(value)
            }

            override fun onError(error: String) {
                // The base observer's error handling runs first; the toast uses the application
                // context, so it does not depend on an activity being alive.
                super.onError(error)
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                // In this override, isComplete is posted only from onComplete, while the error
                // path only shows the toast.
                isComplete.postValue(true)
            }
        })
    }

    /**
     * Posts to the cancelBack endpoint; only the success signal matters, so the response is read
     * as a plain BaseResponse.
     */
    fun cancelRefund(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post<BaseResponse>("api/sctmall/v1/order/cancelBack", body, BaseResponse::class.java, lifecycleProvider).subscribe(object : BaseResponseObserver<BaseResponse>() {
            override fun onSuccess(value: BaseResponse) {
                isCancel.postValue(true)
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

    /**
     * Same flow as cancelRefund, but against the cancelBackGoods endpoint, and it signals through
     * the same isCancel value.
     */
    fun cancelReturnSale(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post<BaseResponse>("api/sctmall/v1/order/cancelBackGoods", body, BaseResponse::class.java, lifecycleProvider).subscribe(object : BaseResponseObserver<BaseResponse>() {
            override fun onSuccess(value: BaseResponse) {
                isCancel.postValue(true)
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

    fun setLogisticsMessage(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // Sends the logistics details as a PUT; on success isSet receives true, while errors and
        // completion follow the same pattern as the other calls.
        BasePutRequest.put<BaseResponse>("api/sctmall/v1/customer/setKdMessage", body, BaseResponse::class.java, lifecycleProvider).subscribe(object : BaseResponseObserver<BaseResponse>() {
            override fun onSuccess(value: BaseResponse) {
                isSet.postValue(true)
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
