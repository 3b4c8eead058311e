/*
 * Backs the receiver-address screen with three network calls: save or update, area lookup, and
 * delete. Each call sends the caller's HashMap through the shared GET or POST helper, tied to the
 * given lifecycle provider, and reports back only through LiveData. A success sets that call's own
 * field, an error runs the base handler and then shows a toast, and completion sets the inherited
 * isComplete flag.
 */
package com.dalvorio.sctstore.ui.me.createReceiverAddress

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest

class CreatReceiverAddressViewModel : BaseViewModel() {
    //地址保存或修改状态
    val isSave: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    //地址删除状态
    val isDelete: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    //地区列表数据
    val regionListData: MutableLiveData<CountryData> = MutableLiveData<CountryData>()

    /**
     * Posts the form map to the add-or-update endpoint; isSave only ever receives true, so
     * observers react to the change itself.
     */
    fun editReceiverAddress(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post<BaseResponse>("api/sctmall/v1/address/addOrUpdate", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    // postValue is used because it can be called from any thread and delivers the
                    // value to observers on the main thread.
                    isSave.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // The message is shown with the application context, so the toast does not
                    // depend on any Activity.
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Every request in this class sets the same isComplete flag, so it alone
                    // cannot say which request finished.
                    isComplete.postValue(true)
                }

            })
    }

    fun getRegionList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get<CountryData>("api/sctmall/v1/common/area", body, CountryData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<CountryData>() {
                override fun onSuccess(value: CountryData) {
                    // Observers get the whole response object, not just its list.
                    regionListData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }

            })
    }

    fun deleteReceiverAddress(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post<BaseResponse>("api/sctmall/v1/address/del", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    // Like isSave, this only ever receives true.
                    isDelete.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }

            })
    }
}
