/*
 * Shows the order confirmation screen for a settled cart, takes a delivery address, creates the
 * order on the server and takes it through balance, points, Alipay or WeChat payment. The
 * CartSettleData from the intent decides the path: its isMall value picks the create call and the
 * payment dialog that follows. Server replies arrive through LiveData observers registered in
 * initViewModel, and those observers store totalPrice and orderId for the success screen.
 * payOrderWay links a dialog callback to the isPay observer that handles the reply, and isToWxpay
 * links payWeChat to the EventBus result. Each completed payment ends in closeDialog, which
 * finishes the activity.
 */
package com.dalvorio.sctstore.ui.main.confirmOrder

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.cart.cart.CartSettleData
import com.dalvorio.sctstore.ui.common.BusEventWeChatPay
import com.dalvorio.sctstore.ui.common.PayResult
import com.dalvorio.sctstore.ui.common.WxPayInfo
import com.dalvorio.sctstore.ui.main.combinationPay.CombinationPayActivity
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.me.UserCountData
import com.dalvorio.sctstore.ui.me.me.UserCountViewModel
import com.dalvorio.sctstore.ui.me.me.UserInfoViewModel
import com.dalvorio.sctstore.ui.me.payPassword.PayPasswordActivity
import com.dalvorio.sctstore.ui.me.receiverAddressList.ReceiverAddressListActivity
import com.dalvorio.sctstore.ui.me.receiverAddressList.ReceiverAddressListData
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.ConvertProductDialog
import com.dalvorio.sctstore.widgits.PayMemberOrderDialog
import com.dalvorio.sctstore.widgits.PayOrderDialog
import com.dalvorio.sctstore.widgits.PaymentInfoDialog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_confirm_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts the confirmation screen; every network reply is handled in observers bound to this
 * activity's lifecycle, so work is triggered here and results come back asynchronously.
 */
class ConfirmOrderActivity : BaseActivity() {

    /**
     * Intent extra keys shared by start and initView; both sides must use the same strings.
     */
    companion object {
        private const val PRODUCT_LIST_DATA = "PRODUCT_LIST_DATA"
        private const val FROM_TYPE = "FROM_TYPE"

        /**
         * Returns without doing anything when context is null; otherwise the settle data travels
         * as a Serializable extra and fromType as an int.
         */
        fun start(context: Context?, productListData: CartSettleData?, fromType: Int) {
            val intent = Intent(context ?: return, ConfirmOrderActivity::class.java)
            intent.putExtra(PRODUCT_LIST_DATA, productListData)
            intent.putExtra(FROM_TYPE, fromType)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the intent in initView and treated as read-only afterwards; its isMall value
     * steers display, order creation, payment dialogs and the success screen.
     */
    var cartSettleData: CartSettleData? = null
    /**
     * Defaults to 1 when the extra is absent; it is sent to the server as the area parameter, and
     * 2 also drops the num and sku fields from requests.
     */
    private var fromType = 1
    /**
     * Stays empty until an address comes from the settle data or from ReceiverAddressListActivity,
     * and the submit button refuses to create an order while it is empty.
     */
    private var addressId = ""
    private var viewModel: ConfirmOrderViewModel? = null
    private var confirmOrderAdapter: ConfirmOrderAdapter? = null
    /**
     * Set by payWeChat and cleared by the WeChat event handler, so results that arrive without a
     * payment started here are ignored.
     */
    private var isToWxpay = false
    /**
     * Starts as an empty Body and is replaced when the user count reply arrives; its balance and
     * integral are passed into the payment dialogs at the moment they are built.
     */
    var userCountData = UserCountData.Body()
    private var userCountViewModel: UserCountViewModel? = null
    private var userViewModel: UserInfoViewModel? = null
    /**
     * Overwritten with the amount from the order reply; the success screen and combination pay
     * read it afterwards.
     */
    var totalPrice = BigDecimal.ZERO
    var orderId = ""
    var payOrderDialog:PayOrderDialog?=null
    var payMemberOrderDialog:PayMemberOrderDialog?=null
    var convertProductDialog:ConvertProductDialog?=null
    /**
     * Starts at 5 (balance) and is overwritten by each payment dialog callback before payOrder is
     * sent.
     */
    var payOrderWay = 5
    /**
     * -1 until user info arrives or when the flag is missing; only 0 sends the user to set a pay
     * password, so -1 lets submit continue.
     */
    private var isSetPayPwd = -1

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // The safe cast yields null when the extra is missing or of another type, and every later
        // read goes through null-safe calls.
        cartSettleData = intent.getSerializableExtra(PRODUCT_LIST_DATA) as? CartSettleData
        fromType = intent.getIntExtra(FROM_TYPE, 1)
        // Registration lets onEventMainThread receive the WeChat payment result.
        EventBus.getDefault().register(this)
        initToolbar()
        // Observers are attached here, in initView, so they exist before initData and onResume
        // fire their requests.
        initViewModel()
        // A saved address is used only when its name is non-empty; otherwise the add-address
        // button is shown and addressId stays empty.
        if (!cartSettleData?.data?.address?.name.isNullOrEmpty()) {
            btn_address?.visibility = View.GONE
            group_address2?.visibility = View.VISIBLE
            tv_name?.text = cartSettleData?.data?.address?.name
            tv_phone?.text = cartSettleData?.data?.address?.phone
            // Area and street are joined with no separator, e.g. area "District A" and address
            // "No. 5" show as "District ANo. 5".
            tv_street?.text = "${cartSettleData?.data?.address?.area}${cartSettleData?.data?.address?.address}"
            addressId = cartSettleData?.data?.address?.id.toString()
        } else {
            btn_address?.visibility = View.VISIBLE
            group_address2?.visibility = View.GONE
        }
        // isMall == 3: products paid with points, postage still paid in money
        if (cartSettleData?.data?.isMall == 3){
            // For points orders the product total is shown with the points suffix and postage
            // separately in money, so the grand total below holds points only.
            tv_product_sun?.text = "${cartSettleData?.data?.total?.toPlainString()}${getString(R.string.integral)}"
            tv_postage?.text = "+¥${cartSettleData?.data?.expressCharge?.toPlainString()}"
            tv_sun?.text = "${cartSettleData?.data?.total?.let {
                it.toPlainString()
            }}${getString(R.string.integral)}"
        }else{
            tv_product_sun?.text = "¥${cartSettleData?.data?.total?.toPlainString()}"
            tv_postage?.text = "+¥${cartSettleData?.data?.expressCharge?.toPlainString()}"
            // Money total is goods total plus postage, with missing postage counted as zero; total
            // 99.00 with expressCharge 10 shows ¥109.00.
            tv_sun?.text = "¥${cartSettleData?.data?.total?.let {
                val expressCharge = cartSettleData?.data?.expressCharge?:BigDecimal.ZERO
                it.add(expressCharge)
            }}"
        }


        btn_address?.setOnClickListener {
            ReceiverAddressListActivity.start(this, false)
        }
        btn_address2?.setOnClickListener {
            ReceiverAddressListActivity.start(this, false)
        }
        // Checks run in order: address first, then pay password, and only then the loading
        // indicator and order creation, so a blocked submit never leaves the indicator showing.
        btn_submit_order?.setOnClickListener {
            if (addressId.isEmpty()) {
                ToastUtil.showToast(this@ConfirmOrderActivity, getString(R.string.hint_add_address))
                return@setOnClickListener
            }
            if (isSetPayPwd==0){
                PayPasswordActivity.start(this@ConfirmOrderActivity)
                return@setOnClickListener
            }
            UiUtil.showLoading(this)
            creatOrder()
        }
        rv_list?.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        confirmOrderAdapter = ConfirmOrderAdapter(this)
        rv_list?.adapter = confirmOrderAdapter
        // isMall is set before refreshData so rows are built with the right mode; -1 is used when
        // it is missing.
        confirmOrderAdapter?.isMall = cartSettleData?.data?.isMall?:-1
        confirmOrderAdapter?.refreshData(cartSettleData?.data?.goods?: arrayListOf())
    }

    /**
     * The loading indicator shown here is hidden by whichever isComplete observer fires first.
     */
    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getUserCount()
        getUserInfo()
    }

    /**
     * Runs again on return from PayPasswordActivity or a payment app, so isSetPayPwd and the
     * balance are current before the next submit.
     */
    override fun onResume() {
        super.onResume()
        getUserCount()
        getUserInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_order
    }

    private fun getUserCount() {
        userCountViewModel?.getUserCount(this)
    }

    private fun getUserInfo(){
        userViewModel?.getUserInfo(this)
    }

    /**
     * isMall 1 is checked before fromType, so member orders always use creatMemberOrder with
     * Constant.sendWay whatever fromType is; fromType 2 sends no quantity or sku, and every other
     * case sends the first goods item's num and sku.
     */
    private fun creatOrder() {
        val data = cartSettleData?.data
        when{
            data?.isMall==1 -> {
                val map = hashMapOf<String, String>()
                map["dataId"] = data.dataId.toString()
                map["addressId"] = addressId
                map["sendWay"] = Constant.sendWay.toString()
                viewModel?.creatMemberOrder(map, this)
            }
            fromType == 2 -> {
                val map = hashMapOf<String, String>()
                map["dataId"] = cartSettleData?.data?.dataId.toString()
                map["addressId"] = addressId
                map["area"] = fromType.toString()
                viewModel?.creatOrder(map, this)
            }
            else -> {
                val map = hashMapOf<String, String>()
                map["dataId"] = cartSettleData?.data?.dataId.toString()
                map["addressId"] = addressId
                map["area"] = fromType.toString()
                map["num"] = cartSettleData?.data?.goods?.firstOrNull()?.num.toString()
                val stringBuilder = StringBuilder()
                // Attributes are joined by commas without a trailing one: ["Red", "XL"] becomes
                // "Red,XL", and an empty or missing list gives an empty sku.
                cartSettleData?.data?.goods?.firstOrNull()?.attrs?.forEachIndexed { index, s ->
                    if (index == 0) {
                        stringBuilder.append(s)
                    } else {
                        stringBuilder.append(",$s")
                    }
                }
                map["sku"] = stringBuilder.toString()
                viewModel?.creatOrder(map, this)
            }
        }
    }

    /**
     * Mirrors the non-member branches of creatOrder without sku: fromType 2 sends dataId,
     * addressId and area, other types also send the first item's num.
     */
    private fun getPostage() {
        if (fromType == 2) {
            val map = hashMapOf<String, String>()
            map["dataId"] = cartSettleData?.data?.dataId.toString()
            map["addressId"] = addressId
            map["area"] = fromType.toString()
            viewModel?.getPostage(map, this)
        } else {
            val map = hashMapOf<String, String>()
            map["dataId"] = cartSettleData?.data?.dataId.toString()
            map["addressId"] = addressId
            map["area"] = fromType.toString()
            map["num"] = cartSettleData?.data?.goods?.firstOrNull()?.num.toString()

            viewModel?.getPostage(map, this)
        }
    }

    /**
     * Shared by every dialog callback; the password is sent as entered, and otherWay is always
     * empty in this activity's calls.
     */
    fun payOrder(orderId: String, payWay: String, otherWay: String,password:String) {
        val map = hashMapOf<String, String>()
        map["orderId"] = orderId
        map["way"] = payWay
        map["otherWay"] = otherWay
        map["pwd"] = password
        viewModel?.payOrder(map, this)
    }


    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ConfirmOrderViewModel::class.java)
        // Order created: isMall 2 opens the money payment dialog, isMall 3 the points dialog;
        // other values open nothing here.
        viewModel?.creatOrderData?.observe(this, Observer {
            it?.data?.let { data ->
                when(cartSettleData?.data?.isMall){
                    2->{
                        totalPrice = data.amount
                        orderId = data.id.toString()
                        // The balance shown is whatever userCountData held when the reply arrived,
                        // possibly the empty default if the count request has not returned.
                        payOrderDialog = PayOrderDialog(this,data.amount,data.id.toString()
                            , userCountData.balance,object :PayOrderDialog.OnItemClickListener{
                                override fun onBalancePayClick(pwd:String) {
                                    UiUtil.showLoading(this@ConfirmOrderActivity)
                                    payOrderWay = 5
                                    payOrder(data.id.toString(), "5", "",pwd)
                                }

                                // Combination payment goes to another screen and does not change
                                // payOrderWay or finish this activity.
                                override fun onCombinationPayClick(pwd: String) {
                                    CombinationPayActivity.start(this@ConfirmOrderActivity,totalPrice.toString(),orderId)
                                }

                                override fun onWeChatPayClick(pwd: String) {
                                    UiUtil.showLoading(this@ConfirmOrderActivity)
                                    payOrderWay = 3
                                    payOrder(data.id.toString(), "3", "",pwd)
                                }

                                override fun onAliPayClick(pwd: String) {
                                    UiUtil.showLoading(this@ConfirmOrderActivity)
                                    payOrderWay = 2
                                    payOrder(data.id.toString(), "2", "",pwd)
                                }

                                override fun onClose() {
                                    closeDialog()
                                }

                            })
                        payOrderDialog?.show()
                    }
                    3->{
                        totalPrice = data.amount
                        orderId = data.id.toString()
                        convertProductDialog = ConvertProductDialog(this,totalPrice,orderId
                        ,userCountData.integral,object :ConvertProductDialog.OnItemClickListener{
                                override fun onPayClick(pwd: String) {
                                    UiUtil.showLoading(this@ConfirmOrderActivity)
                                    payOrderWay = 5
                                    payOrder(data.id.toString(), "5", "",pwd)
                                }

                                override fun onClose() {
                                    closeDialog()
                                }

                            })
                        convertProductDialog?.show()
                    }
                }
            }
        })
        // Member order created: the reply already holds amount, id and, for online payment, the
        // prepared WeChat and Alipay strings, so no payOrder call follows.
        viewModel?.creatMemberOrderData?.observe(this, Observer {
            it?.data?.let { data ->
                totalPrice = data.amount
                orderId = data.id.toString()
                // isOnline == 0: offline payment, show the account details to transfer to
                when(data.isOnline){
                    0->{
                        val paymentInfo = MemberPaymentInfoData(MemberPaymentInfoData.Body(data.aliAccount,data.bank,data.cardNo,data.name,
                            data.payCode))
                        // Closing the transfer-details dialog finishes the activity, because
                        // offline orders cannot be finished in this screen.
                        val paymentInfoDialog = PaymentInfoDialog(this, paymentInfo,true)
                        paymentInfoDialog.setOnDismissListener {
                            finish()
                        }
                        paymentInfoDialog.show()
                    }
                    1->{
                        // The Alipay and WeChat buttons hand the strings from the create reply
                        // straight to the SDKs, and success is decided later by their results.
                        payMemberOrderDialog = PayMemberOrderDialog(this,data.amount,data.id.toString(),object :PayMemberOrderDialog.OnItemClickListener{
                            override fun onClose() {
                                closeDialog()
                            }

                            override fun onWeChatPayClick() {
                                payWeChat(data.wxStr)
                            }

                            override fun onAliPayClick() {
                                payALi(data.aliStr.toString())
                            }

                        })
                        payMemberOrderDialog?.show()
                    }
                }
            }
        })
        viewModel?.isPay?.observe(this, Observer {
            // payOrderWay records which method was last picked in the payment dialog: 5 for
            // balance, 2 for Alipay, 3 for WeChat. The dialog callbacks must set it before
            // payOrder is called, because this observer reads it when the server answers. The
            // points dialog sets 5, so points orders land in the balance branch.
            when (payOrderWay) {
                5 -> {
                    if (cartSettleData?.data?.isMall==3){
                        PaySuccessActivity.start(this@ConfirmOrderActivity, totalPrice.toPlainString(), orderId,2)
                    }else{
                        PaySuccessActivity.start(this@ConfirmOrderActivity, totalPrice.toPlainString(), orderId)
                    }
                    closeDialog()
                }
                // For Alipay and WeChat, the pay reply only carries the signed request for the
                // SDK, and success is handled in payALi or onEventMainThread.
                2 -> payALi(it?.data?.aliStr.toString())
                3 -> payWeChat(it?.data?.wxStr)
            }
        })
        // Postage reply for a newly chosen address: points orders keep showing only the points
        // total, while money orders show total plus the new postage, e.g. total 50 and postage 8
        // give ¥58.
        viewModel?.postageData?.observe(this, Observer {
            tv_postage?.text = "+¥${it?.data}"
            if (cartSettleData?.data?.isMall==3){
                tv_sun?.text = "${cartSettleData?.data?.total?.let {
                    it.toPlainString()
                }}${getString(R.string.integral)}"
            }else{
                tv_sun?.text = "¥${cartSettleData?.data?.total?.let { total ->
                    total.add(BigDecimal(it?.data.toString()))
                }}"
            }

        })
        // Each of the three view models hides the loading indicator when its request completes,
        // whatever started it.
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })


        userCountViewModel = ViewModelProviders.of(this).get(UserCountViewModel::class.java)
        userCountViewModel?.userCountData?.observe(this, Observer {
            it?.data?.let { data ->
                userCountData = data
            }
        })
        userCountViewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })

        // The user info reply only feeds isSetPayPwd, which the submit button checks.
        userViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userViewModel?.getUserData()?.observe(this, Observer {
            isSetPayPwd = it?.data?.isPayPwd?:-1
        })
        userViewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    /**
     * Copies the server-prepared fields one to one into a PayReq, with noticeStr going to
     * nonceStr, mchId to partnerId and packages to packageValue; isToWxpay is set after sendReq so
     * the returning event is accepted.
     */
    fun payWeChat(wxStr: WxPayInfo?) {
        val api = WXAPIFactory.createWXAPI(this, null)
        api.registerApp("WECHAT_APP_ID")
        val request = PayReq()
        request.appId = wxStr?.appId
        request.partnerId = wxStr?.mchId
        request.prepayId = wxStr?.prepayId
        request.nonceStr = wxStr?.noticeStr
        request.timeStamp = wxStr?.timeStamp
        request.packageValue = wxStr?.packages
        request.sign = wxStr?.sign
        api.sendReq(request)
        this.isToWxpay = true
    }

    /**
     * Requests phone-state and storage permissions first and does nothing if they are denied.
     * payV2 blocks, so it runs on a new thread; the result is delayed one second and then read on
     * the main thread.
     */
    fun payALi(key: String) {
        AndPermission.with(this)
                .runtime()
                .permission(arrayOf(Permission.READ_PHONE_STATE, Permission.WRITE_EXTERNAL_STORAGE))
                .onGranted {
                    Observable.create(ObservableOnSubscribe<Map<String, String>> { emitter ->
                        val alipay = PayTask(this@ConfirmOrderActivity)
                        val result = alipay.payV2(key, true)
                        emitter.onNext(result)
                    }).delay(1, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                val payResult = PayResult(it)
                                // Only status "9000" counts as success and opens the success
                                // screen; any other status shows the failure toast and leaves the
                                // screen open so the user can retry.
                                if ("9000" == payResult.resultStatus) {
                                    PaySuccessActivity.start(this@ConfirmOrderActivity, totalPrice.toPlainString(), orderId)
                                    closeDialog()
                                } else {
                                    ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
                                }
                            })
                }
                .onDenied {

                }.start()
    }

    /**
     * Dismisses only dialogs still showing and then finishes, so every caller, including each
     * dialog's close button, also ends this screen.
     */
    fun closeDialog() {
        payOrderDialog?.takeIf { it.isShowing }?.dismiss()
        convertProductDialog?.takeIf { it.isShowing }?.dismiss()
        payMemberOrderDialog?.takeIf { it.isShowing }?.dismiss()
        finish()
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread; only the timer task below runs
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEventWeChatPay) {
        if (!isToWxpay) {
            return
        }
        isToWxpay = false
        if (busEvent.isSuccess) {
            // The success screen is opened after a one second delay. TimerTask.run executes on the
            // timer thread, not the main thread, so starting the activity and closing dialogs
            // happen off the main thread. The timer is cancelled once its task has run, which ends
            // its thread.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    PaySuccessActivity.start(this@ConfirmOrderActivity, totalPrice.toPlainString(), orderId)
                    closeDialog()
                    timer.cancel()
                }
            }, 1000)
        } else {
            ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
        }
    }

    /**
     * A picked address replaces the shown one and addressId; member orders return early and skip
     * the postage request, others show loading and refetch postage for the new address.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Address chosen in ReceiverAddressListActivity
        if (requestCode == ReceiverAddressListActivity.REQUEST_SELECT_ADDRESS && resultCode == Activity.RESULT_OK) {
            val body = data?.getSerializableExtra(ReceiverAddressListActivity.RESULT_SELECT_ADDRESS) as? ReceiverAddressListData.Body
            btn_address?.visibility = View.GONE
            group_address2?.visibility = View.VISIBLE
            tv_name?.text = body?.name
            tv_phone?.text = body?.phone
            tv_street?.text = "${body?.area}${body?.address}"
            addressId = body?.id.toString()
            if (cartSettleData?.data?.isMall==1){
                return
            }
            UiUtil.showLoading(this)
            getPostage()
        }
    }


    /**
     * Sets a white toolbar, a back button that simply finishes, and the screen title.
     */
    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.edit_order)

    }
}
