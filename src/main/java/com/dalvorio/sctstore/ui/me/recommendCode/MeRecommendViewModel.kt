/*
 * Fetches the recommendation code from the getRefer endpoint with an empty parameter map and holds
 * it in LiveData for MeRecommendCodeActivity to observe. A success posts the StringData, an error
 * shows a toast, and completion posts true to the inherited isComplete LiveData.
 */
package com.dalvorio.sctstore.ui.me.recommendCode

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.ui.common.StringData

import java.util.HashMap

class MeRecommendViewModel : BaseViewModel() {
    private val recommendData = MutableLiveData<StringData>()

    fun getRecommendData(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/user/getRefer", HashMap<String, String>(), StringData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<StringData>() {
                    override fun onSuccess(value: StringData) {
                        // postValue works from any thread and delivers on the main thread. If
                        // several posts come quickly, they may collapse to the last one.
                        recommendData.postValue(value)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // This completion signal is what hides the activity's loading indicator.
                        isComplete().postValue(true)
                    }
                })
    }

    /**
     * This has the same name as the fetch method but takes no argument. It returns the LiveData
     * itself rather than sending a request.
     */
    fun getRecommendData() = recommendData
}
