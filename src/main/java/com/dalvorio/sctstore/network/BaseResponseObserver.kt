/*
 * Sorts each decoded server reply into one of three outcomes before a subclass sees it. A status
 * of 300 or 403 only shows a login-error toast. A reply with success true goes to onSuccess.
 * Anything else, including a null reply, goes to onError with the server's message or a generic
 * service-error text.
 */
package com.dalvorio.sctstore.network

import com.dalvorio.common.network.BaseObserver
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App

abstract class BaseResponseObserver<T : BaseResponse> : BaseObserver<T>() {

    companion object {
        /**
         * 需要重新登陆
         */
        const val CODE_LOGIN_FAILURE = 300

        /**
         * 需要重新登陆
         */
        const val CODE_UNAUTHORIZED = 403
    }

    override var defaultErrorHint: String = App.appContext.getString(R.string.network_unusual)
    override var defaultSocketTimeoutHint: String = App.appContext.getString(R.string.network_time_out)

    /**
     * 包含了 success 、 failure 判断
     * */
    override fun onNext(value: T?) {
        // Order matters: the status check runs first, so a 403 reply with success true still never
        // reaches onSuccess.
        when {
            value?.status == CODE_LOGIN_FAILURE || value?.status == CODE_UNAUTHORIZED -> ToastUtil.showToast(App.appContext, App.appContext.getString(R.string.login_status_error))
            value?.success == true -> onSuccess(value)
            else -> with(value?.message ?: App.appContext.getString(R.string.app_service_error)) {

                onError(this)
            }
        }
    }

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    override fun onError(error: String) {}

    /**
     * onSuccess 返回的是具体的业务数据
     * response 未经处理
     * */
    abstract fun onSuccess(value: T)
}
