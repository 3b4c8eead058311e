/*
 * Runs the network calls for an order detail screen and publishes their results as LiveData for
 * the screen to observe. Each method sends one GET or POST through the shared request helpers,
 * passing the caller's body map and lifecycle provider. It subscribes with a BaseResponseObserver.
 * A success posts its result to that method's own LiveData. A failure shows a toast, and
 * completion posts true to the inherited isComplete. postValue is used so results can arrive from
 * any thread.
 */
package com.dalvorio.sctstore.ui.me.orderDetail

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.me.order.PayMemberOrderData
import com.dalvorio.sctstore.ui.me.order.PayOrderData

class OrderDetailViewModel : BaseViewModel() {
    /**
     * Holds the latest loaded order detail.
     */
    val orderDetailData = MutableLiveData<OrderDetailData>()
    /**
     * Only ever receives true, so any emission means the receipt was confirmed.
     */
    val isConfirmReceive = MutableLiveData<Boolean>()
    val isConfirmPay = MutableLiveData<Boolean>()
    val isCancelOrder = MutableLiveData<Boolean>()
    /**
     * Receives the payment payload returned by the pay call.
     */
    val isPay = MutableLiveData<PayOrderData>()
    /**
     * Receives the payment information loaded by payMemberOrder.
     */
    val memberPayData = MutableLiveData<PayMemberOrderData>()

    /**
     * Loads one order's detail; the order is identified only by what the caller puts in body.
     */
    fun getOrderDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/order/detail", body, OrderDetailData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<OrderDetailData>() {
                override fun onSuccess(value: OrderDetailData) {
                    orderDetailData.postValue(value)
                }

                // The base error handling runs first; the message is then shown on the application
                // context, so no activity is needed for the toast.
                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                // isComplete is set here but not in onError.
                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    //确认收货
    fun confirmReceive(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // Only success matters here; the BaseResponse body is not read.
        BasePostRequest.post("api/sctmall/v1/order/confirmReceipt", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isConfirmReceive.postValue(true)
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

    //取消订单
    fun cancelOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // Like confirmReceive, a success posts true to isCancelOrder and the response body is
        // ignored.
        BasePostRequest.post("api/sctmall/v1/order/cancelOrder", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isCancelOrder.postValue(true)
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

    //确认付款
    fun confirmPay(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // Posts true to isConfirmPay on success, again without reading the response.
        BasePostRequest.post("api/sctmall/v1/order/userPay", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isConfirmPay.postValue(true)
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

    //支付订单
    fun payOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // Unlike the three calls above, this POST parses a PayOrderData and passes it to observers
        // of isPay.
        BasePostRequest.post("api/sctmall/v1/pay/mallOrderPay", body, PayOrderData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<PayOrderData>() {
                override fun onSuccess(value: PayOrderData) {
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

    //获取支付信息
    fun payMemberOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // This one is a GET to a different endpoint than payOrder, and its result is posted to
        // memberPayData.
        BaseGetRequest.get("api/sctmall/v1/order/orderPay", body, PayMemberOrderData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<PayMemberOrderData>() {
                override fun onSuccess(value: PayMemberOrderData) {
                    memberPayData.postValue(value)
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
