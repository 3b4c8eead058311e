/*
 * Requests the members-only product list and publishes the results through LiveData for the screen
 * to observe. A success posts the parsed response to membersOnlyListData, an error shows its
 * message as a toast, and completion posts true to isComplete().
 */
package com.dalvorio.sctstore.ui.main.membersOnlyProduct

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest

import java.util.HashMap

class MembersOnlyListViewModel : BaseViewModel() {

    val membersOnlyListData = MutableLiveData<MembersOnlyListData>()

    /**
     * The caller builds the parameter map, and the lifecycle provider is handed to the request
     * along with it.
     */
    fun getMembersOnlyListData(body: HashMap<String, String>,lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get("api/sctmall/v1/product/list", body, MembersOnlyListData::class.java,lifecycleProvider).subscribe(object : BaseResponseObserver<MembersOnlyListData>() {
            override fun onSuccess(value: MembersOnlyListData) {
                // postValue can be called from any thread, and LiveData delivers the value to
                // observers on the main thread.
                membersOnlyListData.postValue(value)
            }

            override fun onError(error: String) {
                // The base handling runs first, and then the user sees the message.
                super.onError(error)
                ToastUtil.showToast(App.appContext,error)
            }

            override fun onComplete() {
                super.onComplete()
                isComplete().postValue(true)
            }
        })
    }
}
