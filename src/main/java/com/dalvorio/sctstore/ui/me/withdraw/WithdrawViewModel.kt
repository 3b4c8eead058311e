/*
 * Loads the user's balance, the withdrawal configuration and the available receiving methods, and
 * submits a withdrawal, posting each result into its own LiveData for the screen to observe. Each
 * request is bound to the caller's LifecycleProvider and handled by a BaseResponseObserver whose
 * success path posts the parsed body. Every request also posts true to the inherited isComplete
 * when it completes, so concurrent calls share that one flag and it cannot tell which request
 * finished.
 */
package com.dalvorio.sctstore.ui.me.withdraw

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

class WithdrawViewModel : BaseViewModel() {

    /**
     * postValue hands the value to the main thread, so if two posts land before dispatch only the
     * later one reaches observers.
     */
    val meBalance = MutableLiveData<StringData>()
    val withdrawConfig = MutableLiveData<StringData>()
    /**
     * Set only to true, once for each successful withdrawal response; observers never see false
     * from this class.
     */
    val isWithdraw = MutableLiveData<Boolean>()
    val withdrawWay = MutableLiveData<WithdrawData>()

    /**
     * 获取我的余额
     */
    fun getMeBalance(lifecycleProvider: LifecycleProvider<*>) {
        // Sends an empty parameter map, so the request carries no query data.
        BaseGetRequest.get<StringData>(
            "api/sctmall/v1/assets/balance",
            HashMap(),
            StringData::class.java,
            lifecycleProvider
        )
            .subscribe(object :
                BaseResponseObserver<StringData>() {
                override fun onSuccess(value: StringData) {
                    meBalance.postValue(value)
                }

                override fun onError(error: String) {
                    // The error text is shown as a toast after the base handler has run.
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
     * 获取提现配置
     */
    fun getWithDrawConfig(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get<StringData>(
            "api/sctmall/v1/assets/getWithdrawConfig",
            HashMap(),
            StringData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<StringData>() {
            override fun onSuccess(value: StringData) {
                withdrawConfig.postValue(value)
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
     * The caller's map is passed to the POST request as is; this method adds or checks no fields.
     */
    fun withDraw(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post<BaseResponse>(
            "api/sctmall/v1/assets/withdraw",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<BaseResponse>() {
            override fun onSuccess(value: BaseResponse) {
                // Success is decided by BaseResponseObserver reaching onSuccess; the response body
                // itself is not read here.
                isWithdraw.postValue(true)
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
     * Unlike the other three requests, this observer has no onError override, so a failure shows
     * no toast from this class and is left to BaseResponseObserver.
     */
    fun getWithDrawWay(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get<WithdrawData>(
            "api/sctmall/v1/assets/getReceviceWay",
            body,
            WithdrawData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<WithdrawData>() {
            override fun onSuccess(value: WithdrawData) {
                withdrawWay.postValue(value)
            }

            override fun onComplete() {
                super.onComplete()
                isComplete.postValue(true)
            }
        })
    }
}
