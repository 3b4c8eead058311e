/*
 * Sends the network calls that list collected goods, remove them from the collection and add them
 * to the cart, and reports results through LiveData fields that the activity observes. Each call
 * subscribes an observer that posts a success value to its own field, shows the error text as a
 * toast and posts isComplete, inherited from BaseViewModel, when the request finishes. postValue
 * lets these callbacks run off the main thread, and the observers then receive the value on it.
 */
package com.dalvorio.sctstore.ui.me.collect

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.common.StringData

class MeCollectViewModel : BaseViewModel() {
    /**
     * Holds the last fetched list; observers attached later receive the current value.
     */
    val meCollectListData = MutableLiveData<MeCollectData>()
    val isDelete = MutableLiveData<Boolean>()
    val addCartData = MutableLiveData<StringData>()

    /**
     * The lifecycle provider is handed to the request helper along with the endpoint, the
     * parameter map and the response type.
     */
    fun getMeCollectList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            "api/sctmall/v1/goods/collection/getGoodsCollection",
            body,
            MeCollectData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<MeCollectData>() {
                override fun onSuccess(value: MeCollectData) {
                    meCollectListData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    // isComplete is shared by all three requests, so its observer cannot tell
                    // which one finished.
                    isComplete.postValue(true)
                }
            })
    }

    /**
     * body holds goodsId as a comma-separated id list; only success posts isDelete, which makes
     * the activity reload.
     */
    fun deleteCollect(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/goods/collection/removeGoodsCollection",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    // The posted true is only an event; the activity's observer ignores the value.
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

    /**
     * The returned StringData is posted, but the activity uses it only to trigger a success toast.
     */
    fun addCart(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/cart/addCart",
            body,
            StringData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<StringData>() {
                override fun onSuccess(value: StringData) {
                    addCartData.postValue(value)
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
