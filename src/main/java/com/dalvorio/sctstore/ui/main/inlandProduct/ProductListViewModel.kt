/*
 * Requests one list of common goods using the caller's query map and hands the parsed
 * ProductListData to observers through productListData. Errors are shown as a toast and also
 * posted to errorMessage, and completion posts true to the LiveData returned by isComplete().
 */
package com.dalvorio.sctstore.ui.main.inlandProduct

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import io.reactivex.disposables.Disposable

class ProductListViewModel: BaseViewModel() {

    val productListData = MutableLiveData<ProductListData>()

    // The list request still under way; the next one cancels it, so a late page of an older sort
    // or filter cannot land.
    private var listRequest: Disposable? = null

    fun getProductListData(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/goods/getCommonGoods", body, ProductListData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<ProductListData>() {
                override fun onSubscribe(d: Disposable) {
                    // This runs when the new request starts, so the earlier one is disposed before
                    // its reference is replaced.
                    listRequest?.dispose()
                    listRequest = d
                }

                override fun onSuccess(value: ProductListData) {
                    // postValue may be called from any thread; if several results arrive before
                    // the main thread runs, observers see only the latest.
                    productListData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    errorMessage.postValue(error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })
    }

}
