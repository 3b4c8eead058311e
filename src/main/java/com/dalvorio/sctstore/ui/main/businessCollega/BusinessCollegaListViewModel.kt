/*
 * Runs two GET requests and publishes their results through LiveData for an observing screen.
 * getBusinessCollegaList sends query parameters supplied by the caller and posts the parsed list,
 * while getBusinessCollegaDetailUrl sends none and posts a StringData. Both subscriptions are
 * bound to the given lifecycle provider. On error, each shows a toast. When a request completes,
 * it posts true to the inherited isComplete state.
 */
package com.dalvorio.sctstore.ui.main.businessCollega

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.ui.common.StringData

import java.util.HashMap

class BusinessCollegaListViewModel : BaseViewModel() {

    val businessCollegaListData = MutableLiveData<BusinessCollegaListData>()

    fun getBusinessCollegaList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/information/getCommercialList",
                body,
                BusinessCollegaListData::class.java,
                lifecycleProvider)
                .subscribe(object : BaseResponseObserver<BusinessCollegaListData>() {
                    override fun onSuccess(value: BusinessCollegaListData) {
                        // postValue can be called from any thread, so this callback does not have
                        // to run on the main thread.
                        businessCollegaListData.postValue(value)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                        // Besides the toast, the error text goes to the inherited errorMessage so
                        // observers can react to it.
                        errorMessage.postValue(error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        isComplete().postValue(true)
                    }
                })

    }

    val businessCollegaDetailUrl = MutableLiveData<StringData>()

    fun getBusinessCollegaDetailUrl(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/information/initCommercial",
                HashMap(),
                StringData::class.java,
                lifecycleProvider)
                .subscribe(object : BaseResponseObserver<StringData>() {
                    override fun onSuccess(value: StringData) {
                        businessCollegaDetailUrl.postValue(value)
                    }

                    // Unlike the list request, an error here only shows the toast and posts
                    // nothing to errorMessage.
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
