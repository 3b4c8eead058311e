/*
 * Sends the logout POST with an empty body through BasePostRequest, tied to the caller's
 * lifecycle; nothing is posted back.
 */
package com.dalvorio.sctstore.ui.me.setting

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BasePostRequest
import java.util.HashMap

class SettingViewModel : BaseViewModel() {
    /**
     * 退出登录
     */
    fun logout(lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest
            .post(
                "api/sctmall/v1/user/logout",
                HashMap(), BaseResponse::class.java,
                lifecycleProvider
            )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                // The empty handler means the result is ignored, and SettingActivity clears the
                // token without waiting for a reply.
                override fun onSuccess(value: BaseResponse) {
                }
            })
    }
}
