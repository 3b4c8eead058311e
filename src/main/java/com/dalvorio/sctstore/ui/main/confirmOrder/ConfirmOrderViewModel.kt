/*
 * Backs the confirm-order screen: four network calls fill four LiveData fields with their parsed
 * responses. These are mall order creation, member order creation, mall order payment and a
 * freight lookup. Each callback posts the parsed response to its own field on success, shows the
 * error text as a toast on failure, and posts true to the shared isComplete() flag on completion.
 * The methods share no other state, so observers tell results apart only by which field emits.
 */
package com.dalvorio.sctstore.ui.main.confirmOrder

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.ui.me.order.PayOrderData

import java.util.HashMap

class ConfirmOrderViewModel : BaseViewModel() {
    /**
     * Filled by creatOrder; postValue lets the callback run off the main thread, and several posts
     * before the main thread runs deliver only the latest.
     */
    val creatOrderData = MutableLiveData<ConfirmOrderData>()

    val creatMemberOrderData = MutableLiveData<ConfirmMemberOrderData>()

    /**
     * Despite the name, holds the PayOrderData returned by payOrder, not a boolean.
     */
    val isPay = MutableLiveData<PayOrderData>()

    /**
     * Freight result from getPostage, wrapped in StringData.
     */
    val postageData = MutableLiveData<StringData>()

    fun creatOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The body map is sent unchanged, and the response is parsed as ConfirmOrderData.
        BasePostRequest.post("api/sctmall/v1/order/mallOrderCreate", body, ConfirmOrderData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<ConfirmOrderData>() {
                    override fun onSuccess(value: ConfirmOrderData) {
                        creatOrderData.postValue(value)
                    }

                    override fun onError(error: String) {
                        // The base observer's error handling runs before the toast is shown.
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // All four calls post to this same flag, so it cannot show which request
                        // finished.
                        isComplete().postValue(true)
                    }
                })
    }

    fun creatMemberOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>){
        // Same flow as creatOrder, but against the member order endpoint and feeding
        // creatMemberOrderData.
        BasePostRequest.post("api/sctmall/v1/order/create", body, ConfirmMemberOrderData::class.java, lifecycleProvider).subscribe(object : BaseResponseObserver<ConfirmMemberOrderData>(){
            override fun onSuccess(value: ConfirmMemberOrderData) {
                creatMemberOrderData.postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                isComplete().postValue(true)
            }
        })
    }


    fun payOrder(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // Payment result goes to isPay, with the same error toast and completion flag as the other
        // calls.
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
                        isComplete().postValue(true)
                    }
                })
    }

    fun getPostage(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The only GET call here; the body map is passed to BaseGetRequest.get rather than posted.
        BaseGetRequest.get("api/sctmall/v1/cart/getFreight", body, StringData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<StringData>() {
                    override fun onSuccess(value: StringData) {
                        postageData.postValue(value)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        isComplete().postValue(true)
                    }
                })
    }
}
