/*
 * Holds the data for the refund and return-goods screen and sends its five server calls: order
 * detail, reason list, image upload, refund request and return request. Each call subscribes with
 * the caller's lifecycle provider and pushes its result into its own LiveData with postValue, so
 * observers get it on the main thread even from a background callback. Errors show as a toast. On
 * completion, each call posts true to the inherited isComplete signal.
 */
package com.dalvorio.sctstore.ui.me.applyRefund

import android.arch.lifecycle.MutableLiveData

import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.network.request.BaseUploadMultiRequest
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailData

import okhttp3.MultipartBody

class ApplyRefundViewModel : BaseViewModel() {

    /**
     * Each LiveData has one writer below. The two Boolean ones only ever receive true as a success
     * signal, so observers should react to the event, not the value.
     */
    val orderDetailData: MutableLiveData<OrderDetailData> = MutableLiveData()
    val applyRefundData: MutableLiveData<Boolean> = MutableLiveData()
    val applyReturnSalesData: MutableLiveData<Boolean> = MutableLiveData()
    val photosData: MutableLiveData<PhotosData> = MutableLiveData()
    val refundReasonData: MutableLiveData<RefundReasonData> = MutableLiveData()

    fun getOrderDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            "api/sctmall/v1/order/detail",
            body,
            OrderDetailData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<OrderDetailData>() {
            override fun onSuccess(value: OrderDetailData) {
                orderDetailData.postValue(value)
            }

            // super runs first, so the base observer's error handling happens before the toast.
            // App.appContext is used because the ViewModel holds no Activity.
            override fun onError(error: String) {
                super.onError(error)
                ToastUtil.showToast(App.appContext, error)
            }

            // All five calls share the isComplete flag, so an observer cannot tell which request
            // finished.
            override fun onComplete() {
                super.onComplete()
                isComplete().postValue(true)
            }
        })
    }

    /**
     * Sends all parts in one multipart request, and the list of strings that comes back is posted
     * to photosData.
     */
    fun upLoadMultiImage(
        files: MutableList<MultipartBody.Part>, lifecycleProvider: LifecycleProvider<*>
    ) {
        // The app token is sent as a cookie named v_zwsk. It is read from Constant at call time,
        // so it must be set before uploading.
        val headers: Map<String, String> = mapOf("cookie" to "v_zwsk=${Constant.appToken}")
        BaseUploadMultiRequest.uploadFiles(
            "api/sctmall/v1/common/uploadIdentity", files, headers, PhotosData::class.java, lifecycleProvider
        ).subscribe(object : BaseResponseObserver<PhotosData>() {
            override fun onSuccess(value: PhotosData) {
                photosData.postValue(value)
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

    /**
     * Only success matters here: the response body is ignored and applyRefundData receives true.
     */
    fun applyRefund(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/order/drawBack", body, BaseResponse::class.java, lifecycleProvider
        ).subscribe(object : BaseResponseObserver<BaseResponse>() {
            override fun onSuccess(value: BaseResponse) {
                applyRefundData.postValue(true)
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

    /**
     * Follows the same flow as applyRefund against the return-goods endpoint and signals through
     * applyReturnSalesData.
     */
    fun applyReturnSales(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BasePostRequest.post(
            "api/sctmall/v1/order/applyBackGoods",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<BaseResponse>() {
            override fun onSuccess(value: BaseResponse) {
                applyReturnSalesData.postValue(true)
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

    /**
     * Loads the selectable reasons into refundReasonData. Each Body starts with isSelect false
     * until the screen changes it.
     */
    fun getRefundReason(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        BaseGetRequest.get(
            "api/sctmall/v1/customer/getApplyReason",
            body,
            RefundReasonData::class.java,
            lifecycleProvider
        ).subscribe(object : BaseResponseObserver<RefundReasonData>() {
            override fun onSuccess(value: RefundReasonData) {
                refundReasonData.postValue(value)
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
}
