/*
 * Fetches the integral balance with a GET request bound to the caller's lifecycle and publishes it
 * through meIntegralData. An error is shown as a toast, and completion is posted to isComplete()
 * so the screen can hide its loading dialog.
 */
package com.dalvorio.sctstore.ui.me.integral

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.ui.common.StringData

import java.util.HashMap

class MeIntegralViewModel : BaseViewModel() {
    /**
     * Holds the latest balance response, so an observer that registers later still receives it.
     */
    val meIntegralData = MutableLiveData<StringData>()

    fun getMeIntegral(lifecycleProvider: LifecycleProvider<*>) {
        // The balance endpoint is called with no parameters, so the map stays empty.
        val map = HashMap<String, String>()

        BaseGetRequest.get("api/sctmall/v1/assets/integralBalance", map, StringData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<StringData>() {
                    override fun onSuccess(value: StringData) {
                        // postValue can be called from any thread and delivers the value to
                        // observers on the main thread.
                        meIntegralData.postValue(value)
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
