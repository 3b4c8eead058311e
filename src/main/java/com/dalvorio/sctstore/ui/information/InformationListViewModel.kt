/*
 * Fetches the information list and the information detail URL through BaseGetRequest, and
 * publishes the results to LiveData for observers. Each request is bound to the caller's
 * LifecycleProvider and handled by its own BaseResponseObserver. On success, the parsed body goes
 * to informationListData or informationDetailUrl. On error, both requests show a toast, but only
 * the list request also posts to errorMessage. When either request completes, true is posted to
 * isComplete().
 */
package com.dalvorio.sctstore.ui.information

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.ui.common.StringData

import java.util.HashMap

/**
 * 最新咨询：ViewModel层
 */
class InformationListViewModel : BaseViewModel() {
    val informationListData = MutableLiveData<InformationListData>()
    val informationDetailUrl = MutableLiveData<StringData>()

    /**
     * body holds the query parameters that are passed to BaseGetRequest with the list endpoint.
     */
    fun getInformationList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/information/getInformationList",
                body,
                InformationListData::class.java,
                lifecycleProvider)
                .subscribe(object : BaseResponseObserver<InformationListData>() {
                    override fun onSuccess(value: InformationListData) {
                        // postValue can be called from any thread, unlike setValue.
                        informationListData.postValue(value)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                        // Unlike the detail request, a list failure is also exposed to observers
                        // through errorMessage.
                        errorMessage.postValue(error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        isComplete().postValue(true)
                    }
                })
    }

    fun getInformationDetailUrl(lifecycleProvider: LifecycleProvider<*>) {
        // Sends an empty parameter map because this endpoint takes no query parameters here.
        BaseGetRequest.get("api/sctmall/v1/information/initInformation",
                HashMap(),
                StringData::class.java,
                lifecycleProvider)
                .subscribe(object : BaseResponseObserver<StringData>() {
                    override fun onSuccess(value: StringData) {
                        informationDetailUrl.postValue(value)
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
