/*
 * Runs the cart's network calls and publishes their results through LiveData for a screen to
 * observe. Each public method sends the caller's parameter map to one cart endpoint through
 * BaseGetRequest or BasePostRequest, bound to the given LifecycleProvider, and subscribes a
 * BaseResponseObserver. On success the parsed response goes to that call's own LiveData field.
 * When a call completes, true is posted to the inherited isComplete, which all five calls share.
 */
package com.dalvorio.sctstore.ui.cart.cart

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.common.StringData

class CartViewModel : BaseViewModel() {
    val addCartData = MutableLiveData<StringData>()
    val isDelete = MutableLiveData<Boolean>()
    val cartListData = MutableLiveData<CartListData>()
    val updateNum = MutableLiveData<StringData>()
    /**
     * postValue is used throughout so results can arrive from the observer's thread; if several
     * values are posted quickly, observers may see only the newest one.
     */
    val cartSettleData = MutableLiveData<CartSettleData>()

    //添加购物车
    fun addCart(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/cart/addCart",
            body,
            StringData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<StringData>() {
                override fun onSuccess(value: StringData) {
                    addCartData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // The toast uses App.appContext rather than a screen, so showing it needs no
                    // reference to the calling Activity.
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    // The base observer's completion handling runs before isComplete is signalled,
                    // keeping that order for every call here.
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    //提交订单
    fun cartSettle(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            "api/sctmall/v1/cart/cartSettle",
            body,
            CartSettleData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<CartSettleData>() {
                override fun onSuccess(value: CartSettleData) {
                    // The whole response object is posted, not just its data, so observers must
                    // unwrap Body themselves and cope with data being null.
                    cartSettleData.postValue(value)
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

    //删除购物车
    fun deleteCart(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/cart/delCart",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<BaseResponse>() {
            override fun onSuccess(value: BaseResponse) {
                // Only true is ever posted here, and only on success; the deletion response body
                // is dropped, so observers learn that it worked but get no details.
                isDelete.postValue(true)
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

    //获取购物车列表
    fun getCartList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            "api/sctmall/v1/cart/searchCart",
            body,
            CartListData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<CartListData>() {
                override fun onSuccess(value: CartListData) {
                    cartListData.postValue(value)
                }

                // Unlike the other calls, there is no onError override here, so a failed list load
                // shows no toast and relies only on the base observer's handling.
                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    //修改数量
    fun updateNum(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/cart/updateCartNum",
            body,
            StringData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<StringData>() {
                override fun onSuccess(value: StringData) {
                    // The LiveData property and this method share the name updateNum, which Kotlin
                    // allows because one is a property and the other a function.
                    updateNum.postValue(value)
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
