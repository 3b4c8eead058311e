/*
 * Fetches profit records with a GET request bound to the caller's lifecycle and exposes them as
 * LiveData. A successful response is posted to meEquitiesData, an error message is shown as a
 * toast, and completion posts true to isComplete so the screen can stop its loading indicators.
 */
package com.dalvorio.sctstore.ui.me.equities

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import java.util.HashMap

class MeEquitiesViewModel : BaseViewModel() {

    val meEquitiesData = MutableLiveData<MeEquitiesData>()

    fun getMeYield(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/assets/profit", body, MeEquitiesData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<MeEquitiesData>() {
            override fun onSuccess(value: MeEquitiesData) {
                meEquitiesData.postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                // Only onComplete posts isComplete; onError does not.
                isComplete.postValue(true)
            }
        })
    }
}
