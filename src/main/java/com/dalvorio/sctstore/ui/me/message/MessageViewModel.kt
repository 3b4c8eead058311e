/*
 * Runs the message screen's three network calls: the message count, one page of messages, and
 * marking a message read. Results reach the screen through LiveData. Each call subscribes with the
 * caller's LifecycleProvider and publishes with postValue, so values set from any thread are
 * delivered on the main thread. Every completion posts true to isComplete(). A failed list request
 * also posts to errorMessage, which lets the screen undo its page step.
 */
package com.dalvorio.sctstore.ui.me.message

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.common.StringData

import java.util.HashMap

class MessageViewModel : BaseViewModel() {

    val messageData = MutableLiveData<MessageData>()
    //消息数量
    val messageCountData = MutableLiveData<StringData>()
    val markRead = MutableLiveData<Boolean>()

    fun getMessageCount(lifecycleProvider: LifecycleProvider<*>) {
        // The count request takes no parameters, so it sends an empty map.
        val map = hashMapOf<String, String>()
        BaseGetRequest.get<StringData>("api/sctmall/v1/message/getMessageCount", map, StringData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<StringData>() {
                override fun onSuccess(value: StringData) {
                    messageCountData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // A failed count request shows a toast but posts nothing to errorMessage, so
                    // the screen's page number is left alone.
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete().postValue(true)
                }
            })

    }

    fun getMessageList(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest
            .get<MessageData>("api/sctmall/v1/message/getMessageInfo", body, MessageData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<MessageData>() {
                override fun onSuccess(value: MessageData) {
                    messageData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                    // Posting after the toast lets the screen's observer step pageNum back when a
                    // later page fails.
                    errorMessage.postValue(error)
                }

                override fun onComplete() {
                    super.onComplete()
                    // postValue keeps only the last value if several arrive before the main thread
                    // runs. Two requests completing close together may therefore reach the
                    // observer as a single true.
                    isComplete().postValue(true)
                }
            })
    }

    fun markRead(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post<BaseResponse>(
            "api/sctmall/v1/message/markRead",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<BaseResponse>() {
            // Only success is handled in this class. No onError override here shows a toast for a
            // failed mark-read.
            override fun onSuccess(value: BaseResponse) {
                markRead.postValue(true)
            }

            override fun onComplete() {
                super.onComplete()
                isComplete().postValue(true)
            }
        })
    }


}
