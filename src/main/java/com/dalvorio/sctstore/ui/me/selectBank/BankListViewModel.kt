/*
 * Loads the system bank list with a lifecycle-bound GET request and exposes it as LiveData.
 * Success posts the response to bankListData, an error shows a toast, and completion posts true to
 * the inherited completion LiveData, which the screen watches to hide its loading indicator.
 */
package com.dalvorio.sctstore.ui.me.selectBank

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

import java.util.HashMap

class BankListViewModel : BaseViewModel() {
    val bankListData = MutableLiveData<BankListData>()
    fun getBankList(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/bank/getSysBank", HashMap<String, String>(), BankListData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BankListData>() {
                override fun onSuccess(value: BankListData) {
                    // postValue delivers the value on the main thread, whatever thread this
                    // callback runs on.
                    bankListData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    this@BankListViewModel.isComplete().postValue(true)
                }
            })
    }
}
