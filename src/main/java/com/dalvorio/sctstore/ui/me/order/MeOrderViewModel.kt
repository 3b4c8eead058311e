/*
 * Sends the order screen's actions to the order and payment endpoints and exposes each result as
 * LiveData. Each method sends one request: GET for listing orders and for member payment, POST for
 * the rest. Its BaseResponseObserver posts the result to that method's own field on success and
 * shows a toast on error. Every method posts true to the inherited isComplete when its request
 * completes. No call order is enforced.
 */
package com.dalvorio.sctstore.ui.me.order

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest

class MeOrderViewModel : BaseViewModel() {

    /**
     * Latest order list from getMyOrders. postValue lets the callback set it from any thread, and
     * observers receive it on the main thread.
     */
    val meOrderData = MutableLiveData<MeOrderData>()
    /**
     * Success flags for confirmReceive, cancelOrder and confirmPay. Only true is ever posted, and
     * only from onSuccess, so a failed request leaves the previous value unchanged.
     */
    val isConfirmReceive = MutableLiveData<Boolean>()
    val isCancelOrder = MutableLiveData<Boolean>()
    val isConfirmPay = MutableLiveData<Boolean>()
    /**
     * Holds the whole payOrder response, whose Body carries the aliStr and wxStr payloads.
     */
    val isPay = MutableLiveData<PayOrderData>()
    /**
     * Same role as isPay, filled by payMemberOrder from the orderPay GET endpoint.
     */
    val memberPayData = MutableLiveData<PayMemberOrderData>()

    /**
     * Passes body and lifecycleProvider to the GET helper and parses the response as MeOrderData.
     */
    fun getMeOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/order/getMyOrders", body, MeOrderData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<MeOrderData>() {
                override fun onSuccess(value: MeOrderData) {
                    meOrderData.postValue(value)
                }

                // Only this method also posts the message to the inherited errorMessage, so an
                // observer can react to the failure besides the toast.
                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.getAppContext(), error)
                    errorMessage.postValue(error)
                }

                // Every method posts true here, so isComplete alone does not tell which request
                // finished.
                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    /**
     * The parsed BaseResponse is ignored, so only success is reported. A failure gives a toast and
     * no LiveData update.
     */
    fun confirmReceive(body : HashMap<String, String>,  lifecycleProvider: LifecycleProvider<*>){
        BasePostRequest.post("api/sctmall/v1/order/confirmReceipt", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object :BaseResponseObserver<BaseResponse>(){
                override fun onSuccess(value: BaseResponse) {
                    isConfirmReceive.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.getAppContext(), error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    /**
     * Same shape as confirmReceive, but success goes to isCancelOrder.
     */
    fun cancelOrder(body : HashMap<String, String>,  lifecycleProvider: LifecycleProvider<*>){
        BasePostRequest.post("api/sctmall/v1/order/cancelOrder", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object :BaseResponseObserver<BaseResponse>(){
                override fun onSuccess(value: BaseResponse) {
                    isCancelOrder.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.getAppContext(), error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    /**
     * Only flags success on userPay. Unlike payOrder, it exposes no payment payload.
     */
    fun confirmPay(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>){
        BasePostRequest.post("api/sctmall/v1/order/userPay", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object :BaseResponseObserver<BaseResponse>(){
                override fun onSuccess(value: BaseResponse) {
                    isConfirmPay.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.getAppContext(), error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }
    /**
     * Posts the whole PayOrderData so the caller can read aliStr and wxStr from its Body.
     */
    fun payOrder(body: HashMap<String,String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post("api/sctmall/v1/pay/mallOrderPay", body, PayOrderData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<PayOrderData>(){

                override fun onSuccess(value: PayOrderData) {
                    isPay.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.getAppContext(), error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }

            })
    }

    /**
     * Uses GET, unlike payOrder. PayMemberOrderData has the same Body fields as PayOrderData.
     */
    fun payMemberOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>){
        BaseGetRequest.get("api/sctmall/v1/order/orderPay", body, PayMemberOrderData::class.java, lifecycleProvider)
            .subscribe(object :BaseResponseObserver<PayMemberOrderData>(){
                override fun onSuccess(value: PayMemberOrderData) {
                    memberPayData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.getAppContext(), error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }

            })
    }

}
