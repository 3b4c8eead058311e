/*
 * Loads the user's account figures and per-state order counts with two independent GET requests,
 * each sent with an empty parameter map and bound to the caller's lifecycle provider. Each
 * successful response is posted to its own LiveData field, and errors from either call are shown
 * as a toast. Both calls post true to the same completion signal from the base view model, so that
 * signal alone cannot tell which request finished. Neither method depends on the other having run
 * first.
 */
package com.dalvorio.sctstore.ui.me.me

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class UserCountViewModel: BaseViewModel() {
    val userCountData = MutableLiveData<UserCountData>()
    /**
     * Holds the latest order-count response; postValue keeps only the last value if several arrive
     * before the main thread handles them.
     */
    val orderNumberData = MutableLiveData<OrderNumberData>()

    fun getUserCount(lifecycleProvider: LifecycleProvider<*>){
        BaseGetRequest["api/sctmall/v1/user/getUserCount", HashMap<String, String>(),
            UserCountData::class.java,  lifecycleProvider]
            .subscribe(object : BaseResponseObserver<UserCountData>() {
                override fun onSuccess(value: UserCountData) {
                    userCountData.postValue(value)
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

    fun getOrderNumber(lifecycleProvider: LifecycleProvider<*>){
        BaseGetRequest["api/sctmall/v1/order/getOrderCount", HashMap<String, String>(),
            OrderNumberData::class.java,  lifecycleProvider]
            .subscribe(object : BaseResponseObserver<OrderNumberData>() {
                override fun onSuccess(value: OrderNumberData) {
                    orderNumberData.postValue(value)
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
