/*
 * Fetches one activity's goods with a GET request and publishes the result through LiveData.
 * productListData receives each parsed response, errors are shown as a toast, and the isComplete()
 * signal from BaseViewModel is posted when the observer completes. The activity relies on that
 * signal to stop its loading indicators.
 */
package com.dalvorio.sctstore.ui.main.findProduct

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.ui.main.inlandProduct.ProductListData

class FindProductListViewModel : BaseViewModel() {
    val productListData = MutableLiveData<ProductListData>()

    /**
     * The lifecycleProvider binds the request to the caller's lifecycle. postValue lets the
     * callbacks run off the main thread, and LiveData then delivers the value on the main thread.
     */
    fun getProductListData(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/goods/getActivityGoods", body, ProductListData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<ProductListData>() {
                override fun onSuccess(value: ProductListData) {
                    productListData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.getAppContext(), error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }
}
