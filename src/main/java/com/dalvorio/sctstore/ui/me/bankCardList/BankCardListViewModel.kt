/*
 * Fetches the user's bank cards and deletes one through two network calls, exposing the outcomes
 * as LiveData for a screen to observe. Each call subscribes a BaseResponseObserver: success posts
 * the result, errors show a toast, and completion posts true to the isComplete() signal from
 * BaseViewModel. Because both calls share that signal, an observer cannot tell from it which
 * request finished.
 */
package com.dalvorio.sctstore.ui.me.bankCardList

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest

class BankCardListViewModel : BaseViewModel() {

    /**
     * Receives the whole response on each successful fetch; postValue hands the value to the main
     * thread, so it works whatever thread the callback runs on.
     */
    val bankCardListData = MutableLiveData<BankCardListData>()
    /**
     * Set to true only after a successful delete; nothing here sets it back to false.
     */
    val isDelete = MutableLiveData<Boolean>()

    fun getBankCardList(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/bank/list"
                , HashMap<String, String>(), BankCardListData::class.java
                , lifecycleProvider).subscribe(object : BaseResponseObserver<BankCardListData>() {
            override fun onSuccess(value: BankCardListData) {
                bankCardListData.postValue(value)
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

    /**
     * Sends body unchanged and never touches bankCardListData, so the list shows the removal only
     * after getBankCardList runs again.
     */
    fun deleteBankCard(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post("api/sctmall/v1/bank/del"
                , body, BaseResponse::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<BaseResponse>() {
                    override fun onSuccess(value: BaseResponse) {
                        isDelete.postValue(true)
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
