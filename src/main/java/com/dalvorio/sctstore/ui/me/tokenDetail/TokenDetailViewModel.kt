/*
 * Fetches one page of token detail entries and reports the outcome through LiveData for the
 * activity to observe. A success posts the parsed page to tokenDetailData. A failure shows a toast
 * and posts the message to errorMessage. Completion posts true to isComplete.
 */
package com.dalvorio.sctstore.ui.me.tokenDetail

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class TokenDetailViewModel : BaseViewModel() {
    val tokenDetailData = MutableLiveData<TokenDetailData>()

    fun getTokenDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest
                .get("api/sctmall/v1/assets/coinDetails", body, TokenDetailData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<TokenDetailData>() {
                    override fun onSuccess(value: TokenDetailData) {
                        // postValue allows the result to arrive off the main thread, and observers
                        // get it on the main thread.
                        tokenDetailData.postValue(value)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                        // The activity uses this value to step pageNum back after a failed later
                        // page.
                        errorMessage.postValue(error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        isComplete().postValue(true)
                    }
                })
    }
}
