/*
 * Issues two GET requests for product reviews, one for the list and one for the counts, and posts
 * each parsed result to its own LiveData. Failures show a toast, and every completion sets the
 * shared isComplete() flag, so the caller observes results, errors and completion separately.
 */
package com.dalvorio.sctstore.ui.main.allEvaluate

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class EvaluateProductListViewModel : BaseViewModel() {
    /**
     * Set only from onSuccess of the list request; it keeps the last reply received until a new
     * one arrives.
     */
    val evaluateProductListData = MutableLiveData<EvaluateProductListData>()
    val evaluateProductListNumData = MutableLiveData<EvaluateProductListNumData>()

    fun getEvaluateProductListData(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The caller's map and lifecycle provider go straight to BaseGetRequest.get, which is also
        // given the class used to parse the reply.
        BaseGetRequest.get("api/sctmall/v1/goods/getGoodsAssess",
            body, EvaluateProductListData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<EvaluateProductListData>() {
                override fun onSuccess(value: EvaluateProductListData) {
                    evaluateProductListData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    // Only the list request posts to errorMessage; a failed count request is
                    // reported by the toast alone.
                    errorMessage.postValue(error)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Both requests post to the same isComplete() data, so an observer cannot tell
                    // which one finished.
                    isComplete().postValue(true)
                }
            })
    }

    fun getEvaluateProductListNumData(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/goods/getAssessNum",
            body, EvaluateProductListNumData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<EvaluateProductListNumData>() {
                override fun onSuccess(value: EvaluateProductListNumData) {
                    evaluateProductListNumData.postValue(value)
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
