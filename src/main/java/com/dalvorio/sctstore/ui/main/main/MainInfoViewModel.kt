/*
 * Fetches the mall home data and the newest app version with GET requests, and publishes each
 * result through LiveData for the screen that observes it. Both requests send an empty parameter
 * map, tie their subscription to the LifecycleProvider passed in, and post true to the shared
 * isComplete when they complete. postValue is used so that results can arrive from a background
 * thread.
 */
package com.dalvorio.sctstore.ui.main.main

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.ui.common.UpdateAppData

class MainInfoViewModel : BaseViewModel() {
    /**
     * Receives each successfully parsed home payload and holds no value until the first success.
     */
    val mainData = MutableLiveData<MainData>()
    fun getMainInfo(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/mallhome/getInfo", HashMap<String, String>(), MainData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<MainData>() {
                override fun onSuccess(value: MainData) {
                    mainData.postValue(value)
                }

                // Keeps the base observer's error handling, then shows the message as a toast
                // through the application context, which outlives any screen.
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

    val updateAppData = MutableLiveData<UpdateAppData>()

    /**
     * Unlike getMainInfo, no onError override here, so failures get only the base observer's
     * handling and no toast.
     */
    fun updateApp(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            "api/sctmall/v1/common/getNewAppVersion",
            HashMap<String, String>(),
            UpdateAppData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<UpdateAppData>() {
                override fun onSuccess(value: UpdateAppData) {
                    updateAppData.postValue(value)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Shares isComplete with getMainInfo, so a true value alone does not say which
                    // request finished.
                    isComplete.postValue(true)
                }
            })
    }
}
