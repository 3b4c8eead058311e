/*
 * Fetches one evaluation's detail with a GET request and publishes it through LiveData. A caller
 * observes the LiveData from the no-argument getter, then calls the two-argument overload with
 * query parameters and a lifecycle provider. A successful reply is posted to that LiveData, an
 * error message is shown as a toast, and completion sets the inherited isComplete flag.
 */
package com.dalvorio.sctstore.ui.me.evaluateDetail

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

import java.util.HashMap

class EvaluateProductDetailViewModel : BaseViewModel() {
    private val evaluateProductDetailData = MutableLiveData<EvaluateProductDetailData>()

    /**
     * Returns the mutable instance itself, so holders can also post to it.
     */
    fun getEvaluateProductDetailData(): MutableLiveData<EvaluateProductDetailData> {
        return evaluateProductDetailData
    }

    /**
     * Both arguments go unchanged to BaseGetRequest.get, with the response class used to build the
     * reply.
     */
    fun getEvaluateProductDetailData(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
                "api/sctmall/v1/assess/getAssessDetail",
                body,
                EvaluateProductDetailData::class.java,
                lifecycleProvider
        ).subscribe(object : BaseResponseObserver<EvaluateProductDetailData>() {
            override fun onSuccess(value: EvaluateProductDetailData) {
                // postValue hands the value to observers on the main thread, even when this
                // callback runs on another thread.
                getEvaluateProductDetailData().postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                // isComplete is posted only here, after the base handling; onError does not post
                // it in this class.
                isComplete().postValue(true)
            }
        })
    }
}
