package com.dalvorio.common.network

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.SocketTimeoutException

/**
 * Turns a failed request into onError(String): the time-out hint for a time-out, the general hint otherwise.
 * After an error, onComplete is not called.
 */
abstract class BaseObserver<T> : Observer<T> {

    open var defaultErrorHint: String = "Network error"
    open var defaultSocketTimeoutHint: String = "Network timed out"

    override fun onSubscribe(d: Disposable) {}

    /**
     * Time-outs get their own hint and any other throwable gets defaultErrorHint, so subclasses
     * only implement onError(String).
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()
        onError(if (e is SocketTimeoutException) defaultSocketTimeoutHint else defaultErrorHint)
    }

    abstract fun onError(error: String)

    override fun onComplete() {}
}
