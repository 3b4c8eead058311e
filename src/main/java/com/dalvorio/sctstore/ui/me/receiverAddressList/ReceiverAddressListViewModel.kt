/*
 * Fetches the receiver address list with a GET request and exposes the parsed result through
 * receiverAddressListData. Completion is signalled by posting true to isComplete(), and an error
 * message is shown as a toast using the application context. Callers observe these LiveData values
 * rather than receiving a return value.
 */
package com.dalvorio.sctstore.ui.me.receiverAddressList

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import java.util.HashMap

class ReceiverAddressListViewModel : BaseViewModel() {
    val receiverAddressListData = MutableLiveData<ReceiverAddressListData>()

    fun getReceiverAddressList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // body is sent as the request parameters, the reply is parsed into
        // ReceiverAddressListData, and lifecycleProvider is handed to the request along with them.
        BaseGetRequest.get("api/sctmall/v1/address/list", body, ReceiverAddressListData::class.java, lifecycleProvider)
                .subscribe(object : BaseResponseObserver<ReceiverAddressListData>() {
                    override fun onSuccess(value: ReceiverAddressListData) {
                        // postValue can be called from any thread, and observers receive the value
                        // on the main thread.
                        receiverAddressListData.postValue(value)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // Posted after the base class handling has run, so observers see
                        // completion only once that handling is done.
                        isComplete().postValue(true)
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        ToastUtil.showToast(App.appContext, error)
                    }
                })
    }
}
