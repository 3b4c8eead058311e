/*
 * Fetches the logistics-company list with a GET request tied to the caller's lifecycle and
 * publishes the parsed response through LiveData for the screen to observe. A successful response
 * is posted whole, an error message is shown as a toast, and completion is signalled through
 * isComplete. The activity uses that signal to hide its loading indicator and decide the empty
 * state.
 */
package com.dalvorio.sctstore.ui.me.selectLogisticsCompany

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class LogisticsCompanyViewModel : BaseViewModel() {

    val logisticsCompanyData: MutableLiveData<LogisticsCompanyData> = MutableLiveData()

    fun getLogisticsCompanyList(lifecycleProvider: LifecycleProvider<*>) {
        // The map is empty, so the request carries no query parameters.
        val params: HashMap<String, String> = HashMap()
        BaseGetRequest.get(
                "api/sctmall/v1/order/getStatic",
                params,
                LogisticsCompanyData::class.java,
                lifecycleProvider
        )
                .subscribe(object : BaseResponseObserver<LogisticsCompanyData>() {
                    override fun onSuccess(value: LogisticsCompanyData) {
                        // postValue can be called from any thread, and observers receive the value
                        // on the main thread.
                        logisticsCompanyData.postValue(value)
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
