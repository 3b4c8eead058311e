/*
 * Loads the account balance and submits recharge requests, exposing each result through LiveData
 * for an observing screen. Both calls go through the shared GET or POST request helpers with the
 * caller's lifecycle provider. Each observer posts success data to its own LiveData and shows a
 * toast with the error text on failure. Each also sets isComplete to true when its stream
 * completes.
 */
package com.dalvorio.sctstore.ui.me.balance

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

class MeBalanceViewModel : BaseViewModel() {

    val meBalance = MutableLiveData<StringData>()

    /**
     * The path, an empty parameter map and the StringData response type are handed to the GET
     * helper, so the balance call sends no parameters.
     */
    fun getMeBalance(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            "api/sctmall/v1/assets/balance",
            hashMapOf(),
            StringData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<StringData>() {

            override fun onSuccess(value: StringData) {
                // postValue may be called off the main thread; observers get the value on the main
                // thread, and only the latest of several quick posts is delivered.
                meBalance.postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                // isComplete is shared with rechargeBalance, so an observer of it cannot tell
                // which of the two calls finished.
                isComplete().postValue(true)
            }
        })
    }

    val rechargeData = MutableLiveData<PayOrderData>()

    /**
     * body is passed through unchanged as the POST parameters, and the resulting PayOrderData is
     * posted to rechargeData.
     */
    fun rechargeBalance(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/pay/recharge", body, PayOrderData::class.java, lifecycleProvider
        ).subscribe(object : BaseResponseObserver<PayOrderData>() {

            override fun onSuccess(value: PayOrderData) {
                rechargeData.postValue(value)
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
