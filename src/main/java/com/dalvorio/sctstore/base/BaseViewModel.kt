package com.dalvorio.sctstore.base

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

/**
 * Shared base for view models; observers read errorMessage for failures and isComplete for request
 * end.
 */
open class BaseViewModel:ViewModel(){

    val errorMessage = MutableLiveData<String>()
    // Callers read it both as a property and as isComplete(): the field serves one form, the function the other.
    @JvmField
    val isComplete = MutableLiveData<Boolean>()

    fun isComplete() = isComplete
}
