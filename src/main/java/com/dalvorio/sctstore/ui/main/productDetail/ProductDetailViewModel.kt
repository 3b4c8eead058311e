/*
 * Backs the product detail screen by sending one network request per user action and publishing
 * each outcome through its own LiveData field. Every method builds a GET or POST through
 * BaseGetRequest or BasePostRequest, bound to the caller's LifecycleProvider, and subscribes a
 * BaseResponseObserver whose onSuccess posts the parsed payload or a true flag. Failures are shown
 * as a toast in every method except getCartNum. Each onComplete sets the isComplete flag, which
 * this class uses but does not declare, so the screen can end its loading state after any call
 * finishes.
 */
package com.dalvorio.sctstore.ui.main.productDetail

import android.arch.lifecycle.MutableLiveData
import com.trello.rxlifecycle2.LifecycleProvider
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseViewModel
import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.network.BaseResponseObserver
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.ui.cart.cart.CartSettleData
import com.dalvorio.sctstore.ui.common.StringData

class ProductDetailViewModel : BaseViewModel() {
    /**
     * Filled by getProductDetail from the goods endpoint, while memberProductDetail is filled from
     * the product endpoint. The two hold the same type but come from separate calls and are never
     * merged here.
     */
    val productDetail = MutableLiveData<ProductDetailData>()

    val memberProductDetail = MutableLiveData<ProductDetailData>()

    /**
     * Only ever set to true in this class, so observers treat each emission as one successful add
     * to cart. isAddCollect and isDeleteCollect follow the same rule.
     */
    val isAdd = MutableLiveData<Boolean>()

    val buyNowData = MutableLiveData<CartSettleData>()

    val isAddCollect = MutableLiveData<Boolean>()

    val isDeleteCollect = MutableLiveData<Boolean>()

    val cartNumData = MutableLiveData<StringData>()

    /**
     * The query map is passed through unchanged. postValue is used because the observer may run
     * off the main thread, and if two results arrive before the main thread runs, only the last
     * one is delivered.
     */
    fun getProductDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        return BaseGetRequest.get("api/sctmall/v1/goods/getGoodsDetail", body, ProductDetailData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<ProductDetailData>() {
                override fun onSuccess(value: ProductDetailData) {
                    productDetail.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    // The error text is shown with the application context, so the toast holds no
                    // activity reference.
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    // This flag is shared by every request in this class, so an observer of
                    // isComplete cannot tell which call finished.
                    isComplete.postValue(true)
                }
            })
    }

    fun getMemberProductDetail(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        return BaseGetRequest.get("api/sctmall/v1/product/details", body, ProductDetailData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<ProductDetailData>() {
                override fun onSuccess(value: ProductDetailData) {
                    memberProductDetail.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    fun addCart(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The response is parsed as StringData but never read; only the true flag reaches the
        // screen.
        return BasePostRequest.post("api/sctmall/v1/cart/addCart", body, StringData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<StringData>() {
                override fun onSuccess(value: StringData) {
                    isAdd.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    fun buyNow(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        return BasePostRequest.post("api/sctmall/v1/cart/buyNow", body, CartSettleData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<CartSettleData>() {
                override fun onSuccess(value: CartSettleData) {
                    buyNowData.postValue(value)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    fun addCollect(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        // The response is parsed as the bare BaseResponse because only success is reported. Adding
        // and removing post to separate fields so the screen can tell the two results apart.
        return BasePostRequest.post("api/sctmall/v1/goods/collection/add", body, BaseResponse::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isAddCollect.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    fun deleteCollect(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        return BasePostRequest.post(
            "api/sctmall/v1/goods/collection/removeGoodsCollection",
            body,
            BaseResponse::class.java,
            lifecycleProvider
        )
            .subscribe(object : BaseResponseObserver<BaseResponse>() {
                override fun onSuccess(value: BaseResponse) {
                    isDeleteCollect.postValue(true)
                }

                override fun onError(error: String) {
                    super.onError(error)
                    ToastUtil.showToast(App.appContext, error)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }

    /**
     * Unlike the other methods, this one does not override onError. A failed count request shows
     * no toast and runs only the base observer's error handling.
     */
    fun getCartNum(body: HashMap<String, String>, lifecycleProvider: LifecycleProvider<*>) {
        return BaseGetRequest.get("api/sctmall/v1/cart/getCartCount", body, StringData::class.java, lifecycleProvider)
            .subscribe(object : BaseResponseObserver<StringData>() {
                override fun onSuccess(value: StringData) {
                    cartNumData.postValue(value)
                }

                override fun onComplete() {
                    super.onComplete()
                    isComplete.postValue(true)
                }
            })
    }
}
