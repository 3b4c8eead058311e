/*
 * Fetches the rights list with a GET request and publishes the parsed response as LiveData. The
 * observer callbacks use postValue, so values can be set from whatever thread they run on.
 */
package com.dalvorio.sctstore.ui.me.equitiesList

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class EquitiesListViewModel : BaseViewModel() {
    val equitiesListData = MutableLiveData<EquitiesListData>()

    /**
     * The body map and lifecycleProvider go straight to the request helper.
     */
    fun getEquitiesList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/user/getRights", body, EquitiesListData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<EquitiesListData>() {
                    override fun onSuccess(value: EquitiesListData) {
                        equitiesListData.postValue(value)
                    }

                    // After the base handling, the error message is shown as a toast, and
                    // equitiesListData is not updated, so observers keep their last value.
                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    // The isComplete LiveData from BaseViewModel is set to true when the stream
                    // completes, so observers can react to the end of the request.
                    override fun onComplete() {
                        super.onComplete()
                        isComplete.postValue(true)
                    }
                })
    }
}
