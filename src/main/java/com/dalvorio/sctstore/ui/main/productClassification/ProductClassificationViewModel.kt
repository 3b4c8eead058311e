/*
 * Loads the category tree with a GET request tied to the caller's lifecycle and publishes the
 * parsed ProductClassificationData through LiveData for observers. Errors become a toast, and
 * completion is reported separately through isComplete.
 */
package com.dalvorio.sctstore.ui.main.productClassification

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

class ProductClassificationViewModel : BaseViewModel() {
    val productClassificationData: MutableLiveData<ProductClassificationData> = MutableLiveData()

    fun getProductClassification(lifecycleProvider: LifecycleProvider<*>) {
        val request = BaseGetRequest.get("api/sctmall/v1/category/getGoodsClass", hashMapOf(),
            ProductClassificationData::class.java, lifecycleProvider)
        request.subscribe(object :
            BaseResponseObserver<ProductClassificationData>() {
            override fun onSuccess(value: ProductClassificationData) {
                // postValue may be called off the main thread; observers receive the value on the
                // main thread.
                productClassificationData.postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                // The error text is shown with the app-wide context, after the base observer's own
                // handling.
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                // This completion flag is posted apart from the data.
                isComplete().postValue(true)
            }
        })
    }
}
