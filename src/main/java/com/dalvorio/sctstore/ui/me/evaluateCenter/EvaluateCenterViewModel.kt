/*
 * Fetches the review center counts and the review list through GET requests handed a lifecycle
 * provider, and publishes each result on its own LiveData. Both requests are handled the same way.
 * Success posts the parsed value, and an error calls the base handler and then shows the message
 * as a toast on the application context. Completion posts true to the completion LiveData from
 * BaseViewModel. Because postValue is used, results sent from a background thread are delivered to
 * observers on the main thread.
 */
package com.dalvorio.sctstore.ui.me.evaluateCenter

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

import java.util.HashMap

class EvaluateCenterViewModel : BaseViewModel() {

    val evaluateProductCenterNumData = MutableLiveData<EvaluateCenterNumData>()
    val evaluateProductCenterListData = MutableLiveData<EvaluateCenterListData>()

    /**
     * Sends an empty parameter map, and passes the lifecycle provider on to the request so it can
     * be tied to the caller's lifecycle.
     */
    fun getEvaluateProductCenterNum(lifecycleProvider: LifecycleProvider<*>) {
        val url = "api/sctmall/v1/assess/getAssessCenterNum"
        val body = hashMapOf<String, String>()
        BaseGetRequest.get(url, body, EvaluateCenterNumData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<EvaluateCenterNumData>() {
                    override fun onSuccess(value: EvaluateCenterNumData) {
                        evaluateProductCenterNumData.postValue(value)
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
     * Forwards the caller's parameter map unchanged as the request parameters, and posts results
     * to the list LiveData rather than the count LiveData.
     */
    fun getEvaluateProductCenterList(body: HashMap<String, String>,
                                     lifecycleProvider: LifecycleProvider<*>) {
        val url = "api/sctmall/v1/assess/getAssessList"
        BaseGetRequest.get(url, body, EvaluateCenterListData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<EvaluateCenterListData>() {
                    override fun onSuccess(value: EvaluateCenterListData) {
                        evaluateProductCenterListData.postValue(value)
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
