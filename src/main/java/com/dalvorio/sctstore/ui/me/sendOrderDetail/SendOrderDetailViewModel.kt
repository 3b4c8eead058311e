/*
 * Loads one consignment order's detail and runs three actions on it (confirmSend,
 * confirmReceiveMoney and receiveAbnormal), each as a request subscribed with a
 * BaseResponseObserver. Every method hands the caller's body map and lifecycleProvider to the
 * request. On success each method posts only to its own LiveData. On failure it shows the error
 * message as a toast and posts true to the shared isComplete() signal, which is also posted when
 * the stream ends normally. Because all four methods share isComplete(), that signal alone does
 * not tell the screen which request finished.
 */
package com.dalvorio.sctstore.ui.me.sendOrderDetail

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import java.util.HashMap

/**
 * 寄售订单获取参数
 */
class SendOrderDetailViewModel : BaseViewModel() {

    //寄售订单详情
    val sendOrderDetailData = MutableLiveData<SendOrderDetailData>()

    /**
     * Set only by confirmReceiveMoney on success, and only ever to true, so observers treat any
     * value as "payment confirmed".
     */
    val isConfirmReceiveMoney = MutableLiveData<Boolean>()

    /**
     * Set only by receiveAbnormal on success, and only ever to true.
     */
    val isReceiveAbnormal = MutableLiveData<Boolean>()

    /**
     * Set only by confirmSend on success, and only ever to true.
     */
    val isSend = MutableLiveData<Boolean>()

    /**
     * 获取寄售订单详情
     */
    fun getSendOrderDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The response is read into SendOrderDetailData through the class passed here, and the
        // caller's lifecycleProvider goes along with the request.
        BaseGetRequest
            .get(
                "api/sctmall/v1/order/sendOrderDetail",
                body,
                SendOrderDetailData::class.java,
                lifecycleProvider
            )
            .subscribe(object : BaseResponseObserver<SendOrderDetailData>() {
                override fun onSuccess(value: SendOrderDetailData) {
                    // postValue can be called from any thread, but if several values are posted
                    // before the main thread runs, observers receive only the last one.
                    sendOrderDetailData.postValue(value)
                }

                // Failures show the server or network message as a toast and post nothing to the
                // result LiveData. A failed request never reaches onComplete, so isComplete is
                // posted here too.
                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    isComplete().postValue(true)
                }

                // isComplete is posted when the stream ends normally.
                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }

    /**
     * 确认发货
     */
    fun confirmSend(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The reply is read as a plain BaseResponse; its contents are never used, and success
        // alone sets isSend.
        BasePostRequest
            .post(
                "api/sctmall/v1/order/send",
                body, BaseResponse::class.java,
                lifecycleProvider
            )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isSend.postValue(true)
                }

                // As with the detail request, a failure posts nothing to isSend, so the screen
                // learns of it only through the toast and isComplete().
                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    isComplete().postValue(true)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }

    /**
     * 确认收款
     */
    fun confirmReceiveMoney(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The reply is read as a plain BaseResponse; only the fact of success matters here.
        BasePostRequest
            .post(
                "api/sctmall/v1/order/confirmPay",
                body, BaseResponse::class.java,
                lifecycleProvider
            )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isConfirmReceiveMoney.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    isComplete().postValue(true)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }

    /**
     * 收款异常
     */
    fun receiveAbnormal(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The reply is read as a plain BaseResponse; only the fact of success matters here.
        BasePostRequest
            .post(
                "api/sctmall/v1/order/refuPay",
                body, BaseResponse::class.java,
                lifecycleProvider
            )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isReceiveAbnormal.postValue(true)
                }

                // A failure leaves isReceiveAbnormal untouched; only the toast and isComplete()
                // report it.
                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    isComplete().postValue(true)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }
}
