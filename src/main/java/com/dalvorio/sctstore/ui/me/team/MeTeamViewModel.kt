/*
 * Sends the team GET request with the caller's query map and lifecycle provider, and publishes the
 * outcome through LiveData instead of returning it. A success posts the parsed response to
 * meTeamData, an error shows its message as a toast, and completion posts true to isComplete().
 * postValue lets these callbacks run off the main thread.
 */
package com.dalvorio.sctstore.ui.me.team

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

import java.util.HashMap

/**
 * 我的团队的VM
 */
class MeTeamViewModel : BaseViewModel() {

    val meTeamData: MutableLiveData<MeTeamData> = MutableLiveData()

    /**
     * 获取我的团队
     *
     * @param body 参数
     */
    fun getMeTeam(
        body: HashMap<String, String>,
        lifecycleProvider: LifecycleProvider<*>
    ) {
        BaseGetRequest.get(
            "api/sctmall/v1/user/getMyTeam",
            body,
            MeTeamData::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<MeTeamData>() {

                override fun onSuccess(value: MeTeamData) {
                    meTeamData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    // The activity's completion observer reacts to this by hiding loading and
                    // ending the refresh.
                    isComplete().postValue(true)
                }

            })
    }

}
