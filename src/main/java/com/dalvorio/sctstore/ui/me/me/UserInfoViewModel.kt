/*
 * Fetches the user profile: getUserInfo sends a GET to the user info endpoint with an empty
 * parameter map, bound to the given lifecycle provider, and posts the parsed UserInfoData into
 * userData, which callers read through getUserData. An error message is shown as a toast after the
 * base handling, and onComplete posts true to the base class's isComplete LiveData.
 */
package com.dalvorio.sctstore.ui.me.me

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

/**
 * 个人中心--信息
 */
class UserInfoViewModel : BaseViewModel() {

    private val userData = MutableLiveData<UserInfoData>()


    fun getUserInfo(lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest
                .get("api/sctmall/v1/user/info", HashMap<String, String>(), UserInfoData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<UserInfoData>() {

                    override fun onSuccess(value: UserInfoData) {
                        // postValue hands the value to the main thread, whatever thread this
                        // callback runs on.
                        userData.postValue(value)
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

    fun getUserData(): MutableLiveData<UserInfoData> {
        return userData
    }
}
