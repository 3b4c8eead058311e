package com.dalvorio.sctstore.base

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

/**
 * Shared base for view models; observers read errorMessage for failures and isComplete for request
 * end.
 */
open class BaseViewModel:ViewModel(){

    val errorMessage = MutableLiveData<String>()
    val isComplete = MutableLiveData<Boolean>()
}
