/*
 * Loads the about-us text with one GET request and hands it to the UI through LiveData. The
 * request is tied to the caller's lifecycle provider; success fills aboutUsData and errors appear
 * as a toast.
 */
package com.dalvorio.sctstore.ui.me.me

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.ui.common.StringData

class AboutUsViewModel: BaseViewModel() {
    val aboutUsData = MutableLiveData<StringData>()
    fun getAboutUsData(lifecycleProvider: LifecycleProvider<*>){
        BaseGetRequest["api/sctmall/v1/common/initAboutUs", HashMap<String, String>(),
            StringData::class.java,  lifecycleProvider]
        .subscribe(object : BaseResponseObserver<StringData>() {
            override fun onSuccess(value: StringData) {
                aboutUsData.postValue(value)
            }

            override fun onError(error: String) {
                super.onError(error)
                ToastUtil.showToast(App.appContext, error)
            }

            override fun onComplete() {
                super.onComplete()
                // postValue lets this run off the main thread; observers receive the value later
                // on the main thread.
                isComplete().postValue(true)
            }
        })

    }
}
