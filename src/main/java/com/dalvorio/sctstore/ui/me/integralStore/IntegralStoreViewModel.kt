/*
 * Fetches integral store products and starts a buy-now order over the network, and exposes each
 * result through LiveData for the screen to observe. Both requests are tied to the caller's
 * LifecycleProvider. Each one reports errors as a toast using the application context and posts
 * true to isComplete when its stream completes.
 */
package com.dalvorio.sctstore.ui.me.integralStore

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.cart.cart.CartSettleData

class IntegralStoreViewModel : BaseViewModel() {

    /**
     * Set with postValue, which can be called from a thread other than the main thread.
     */
    val integralStoreData: MutableLiveData<IntegralStoreData> = MutableLiveData()
    val buyNowData = MutableLiveData<CartSettleData>()

    /**
     * 获取积分商城商品列表
     */
    fun getIntegralProductList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The body map goes with a GET request, and each success replaces the value the screen
        // last observed.
        BaseGetRequest.get(
            "api/sctmall/v1/goods/getRewardGoods",
            body,
            IntegralStoreData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<IntegralStoreData>() {
                override fun onSuccess(value: IntegralStoreData) {
                    integralStoreData.postValue(value)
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
     * 立即购买
     */
    fun buyNow(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // Posts the body map, and on success the settlement data lands in buyNowData for the
        // screen to act on.
        BasePostRequest.post(
            "api/sctmall/v1/cart/buyNow",
            body,
            CartSettleData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<CartSettleData>() {
            override fun onSuccess(value: CartSettleData) {
                buyNowData.postValue(value)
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
