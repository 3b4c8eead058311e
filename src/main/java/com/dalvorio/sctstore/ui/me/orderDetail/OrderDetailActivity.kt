/*
 * Shows a single order, fetched by the id passed in the launching intent, and lets the user act on
 * it according to its status and type. The activity sends requests as maps through
 * OrderDetailViewModel and UserCountViewModel, and their LiveData observers redraw the screen. The
 * detail observer fills in the texts, sets which buttons are visible and what they say, and binds
 * their clicks. Those clicks open payment dialogs or send cancel, confirm-pay or confirm-receive
 * requests. Several fields are written by observers or clicks and read later by callbacks:
 * totalPrice, payType, userCountData, payOrderWay and isToWxpay. A WeChat result comes back as an
 * EventBus event and is handled only if this screen started that payment.
 */
package com.dalvorio.sctstore.ui.me.orderDetail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alipay.sdk.app.PayTask
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.common.BusEventWeChatPay
import com.dalvorio.sctstore.ui.common.PayResult
import com.dalvorio.sctstore.ui.common.WxPayInfo
import com.dalvorio.sctstore.ui.main.combinationPay.CombinationPayActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.MemberPaymentInfoData
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.applyRefund.ApplyRefundActivity
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterActivity
import com.dalvorio.sctstore.ui.me.me.UserCountData
import com.dalvorio.sctstore.ui.me.me.UserCountViewModel
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.ConfirmReceiveDialog
import com.dalvorio.sctstore.widgits.ConvertProductDialog
import com.dalvorio.sctstore.widgits.PayMemberOrderDialog
import com.dalvorio.sctstore.widgits.PayOrderDialog
import com.dalvorio.sctstore.widgits.PaymentInfoDialog

import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailActivity : BaseActivity() {

    private var orderDetailViewModel: OrderDetailViewModel? = null
    private var userCountViewModel: UserCountViewModel? = null
    /**
     * Id used for the detail, pay and member-pay requests; the cancel, confirm and receive calls
     * take the order id from the loaded data instead.
     */
    private var orderId: String = ""
    /**
     * Amount to pay, set by the detail observer: total plus freight for order types 1 and 2, total
     * alone for type 4. The dialogs and the success screen get it as shown.
     */
    private var totalPrice = BigDecimal.ZERO
    /**
     * Stays an empty Body until the user count request returns data. PayOrderDialog reads its
     * balance and ConvertProductDialog reads its integral at the moment each dialog is built.
     */
    private var userCountData = UserCountData.Body()
    /**
     * Set only after a WeChat request is sent. The EventBus handler drops any event while this is
     * false and resets it, so each payment result is handled once.
     */
    private var isToWxpay: Boolean = false
    /**
     * Copy of the last loaded orderType. The isPay observer checks it for 4 to open the success
     * screen in its exchange form.
     */
    private var payType = 1
    private var orderDetailAdapter: OrderDetailAdapter? = null
    private var payOrderDialog: PayOrderDialog? = null
    private var convertProductDialog: ConvertProductDialog? = null
    private var payMemberOrderDialog: PayMemberOrderDialog? = null
    /**
     * Way code of the last payment chosen in a dialog (5, 3 or 2). It must be set before payOrder
     * is called, because the isPay observer uses it to pick how to continue.
     */
    private var payOrderWay: Int = 5

    companion object {
        const val ORDER_ID = "ORDER_ID"
        /**
         * A null context makes this return without starting anything.
         */
        fun start(context: Context?, orderId: String) {
            val intent = Intent(context ?: return, OrderDetailActivity::class.java)
            intent.putExtra(ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }

    /**
     * orderId must be read before initData sends the first request. Refund from a product row
     * passes mode 2 and that row's orderDetailId, while the status 1 button refunds the whole
     * order.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        this.orderId = intent.getStringExtra(ORDER_ID)
        EventBus.getDefault().register(this)
        initToolbar()
        initViewModel()
        rv_list?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        orderDetailAdapter = OrderDetailAdapter(this)
        orderDetailAdapter?.onItemClickListener = object : OrderDetailAdapter.OnItemClickListener {
            override fun onReturnSaleClick(value: OrderDetailData.Product) {
                ApplyRefundActivity.start(this@OrderDetailActivity, orderId, 2, value.orderDetailId.toString())
            }
        }
        rv_list?.adapter = orderDetailAdapter
    }

    /**
     * Only this first load shows the loading indicator; the isComplete observers hide it again.
     */
    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getOrderDetail()
        getUserCount()
    }

    /**
     * Loads again on every resume, so the status is current after returning from the refund,
     * combination pay or success screens.
     */
    override fun onResume() {
        super.onResume()
        getOrderDetail()
        getUserCount()
    }

    override fun getLayoutId(): Int = R.layout.activity_order_detail

    /**
     * Nothing is returned here; the response arrives through the orderDetailData observer in
     * initViewModel.
     */
    private fun getOrderDetail() {
        val requestMap = HashMap<String, String>()
        requestMap["orderId"] = orderId
        orderDetailViewModel?.getOrderDetail(requestMap, this)
    }

    /**
     * 获取用户权益数量(积分)
     */
    private fun getUserCount() {
        // The result lands in userCountData through its observer and is used for later payment
        // dialogs.
        userCountViewModel?.getUserCount(this)
    }

    /**
     * The password typed in ConfirmReceiveDialog is sent as payPwd. On success the
     * isConfirmReceive observer reloads the detail.
     */
    private fun confirmReceive(dataId: String, pwd: String) {
        val requestMap = HashMap<String, String>()
        requestMap["orderId"] = dataId
        requestMap["payPwd"] = pwd
        orderDetailViewModel?.confirmReceive(requestMap, this)
    }

    /**
     * On success the isCancelOrder observer closes this screen.
     */
    private fun cancelOrder(dataId: String) {
        val requestMap = HashMap<String, String>()
        requestMap["orderId"] = dataId
        orderDetailViewModel?.cancelOrder(requestMap, this)
    }

    /**
     * Used for offline member orders, when btn_confirm reads confirm_pay2. On success the screen
     * closes.
     */
    private fun confirmPay(dataId: String) {
        val requestMap = HashMap<String, String>()
        requestMap["orderId"] = dataId
        orderDetailViewModel?.confirmPay(requestMap, this)
    }

    /**
     * way is the numeric code as a string; every caller here passes an empty otherWay. The isPay
     * observer handles the response, using payOrderWay.
     */
    private fun payOrder(payWay: String, otherWay: String, password: String) {
        val requestMap = HashMap<String, String>()
        requestMap["orderId"] = orderId
        requestMap["way"] = payWay
        requestMap["otherWay"] = otherWay
        requestMap["pwd"] = password
        orderDetailViewModel?.payOrder(requestMap, this)
    }

    /**
     * Sends only the order id. The response opens PayMemberOrderDialog through the memberPayData
     * observer.
     */
    private fun payMemberOrder() {
        val requestMap = HashMap<String, String>()
        requestMap["orderId"] = orderId
        orderDetailViewModel?.payMemberOrder(requestMap, this)
    }

    private fun initViewModel() {
        orderDetailViewModel = ViewModelProviders.of(this).get(OrderDetailViewModel::class.java)
        // A null result or data changes nothing. Each response sets visibility, labels and click
        // listeners again for statuses 0, 1, 2, 3, 4, 100 and -1. Any other status keeps the
        // buttons from the last response.
        orderDetailViewModel?.orderDetailData?.observe(this, Observer { result ->
            result?.data?.apply {
                when (this.status) {
                    0 -> {
                        // Example: orderType 2 shows wait_pay_order whatever isPay is. For type 1,
                        // isPay 0 gives wait_pay_order, 1 gives wait_receive_money, 2 gives the
                        // offline-failure text, and any other value leaves the text unchanged.
                        if (this.isPay == 0 || this.orderType != 1) {
                            tv_order_status?.text = getString(R.string.wait_pay_order)
                        } else if (this.orderType == 1 && this.isPay == 1) {
                            tv_order_status?.text = getString(R.string.wait_receive_money)
                        } else if (this.orderType == 1 && this.isPay == 2) {
                            tv_order_status?.text = getString(R.string.under_line_pay_fail)
                        }
                        // Both main buttons are hidden while a type 1 order's payment is being
                        // checked (isPay 1). btn_cancel2 appears only for offline type 1 orders
                        // that are not in that state.
                        btn_confirm?.visibility = if (this.orderType == 1 && this.isPay == 1) View.GONE else View.VISIBLE
                        btn_cancel?.visibility = if (this.orderType == 1 && this.isPay == 1) View.GONE else View.VISIBLE
                        btn_cancel2?.visibility = if (this.orderType == 1 && this.isOnline == 0 && this.isPay != 1) View.VISIBLE else View.GONE
                        // The labels also act as modes: the click handlers compare the button text
                        // with these same string resources to choose an action, so any change must
                        // update both places.
                        btn_confirm?.text = if (this.orderType == 1 && this.isOnline == 0) getString(R.string.confirm_pay2) else getString(R.string.pay_now)
                        btn_cancel?.text = if (this.orderType == 1 && this.isOnline == 0) getString(R.string.payment_info) else getString(R.string.cancel_order)
                        btn_confirm?.setOnClickListener {
                            if (btn_confirm?.text == getString(R.string.pay_now)) {
                                // orderType is read at click time from the data object of the
                                // response that bound this listener. Types other than 1, 2 and 4
                                // do nothing.
                                when (this.orderType) {
                                    1 -> {//会员商品订单
                                        UiUtil.showLoading(this@OrderDetailActivity)
                                        payMemberOrder()
                                    }
                                    2 -> {
                                        // The dialog is given totalPrice and the balance as they
                                        // are at click time. Each payment callback sets
                                        // payOrderWay before sending payOrder.
                                        payOrderDialog = PayOrderDialog(this@OrderDetailActivity, totalPrice, this.orderId.toString(), userCountData.balance, object : PayOrderDialog.OnItemClickListener {
                                            override fun onClose() {
                                                closeDialog()
                                            }

                                            override fun onBalancePayClick(pwd: String) {
                                                UiUtil.showLoading(this@OrderDetailActivity)
                                                payOrderWay = 5
                                                payOrder(5.toString(), "", pwd)
                                            }

                                            // The password is not used here. The amount and the
                                            // order id go to CombinationPayActivity, and the new
                                            // status is loaded by onResume on return.
                                            override fun onCombinationPayClick(pwd: String) {
                                                CombinationPayActivity.start(this@OrderDetailActivity, totalPrice.toPlainString(), this@apply.orderId.toString())
                                            }

                                            override fun onWeChatPayClick(pwd: String) {
                                                UiUtil.showLoading(this@OrderDetailActivity)
                                                payOrderWay = 3
                                                payOrder(3.toString(), "", pwd)
                                            }

                                            override fun onAliPayClick(pwd: String) {
                                                UiUtil.showLoading(this@OrderDetailActivity)
                                                payOrderWay = 2
                                                payOrder(2.toString(), "", pwd)
                                            }
                                        })
                                        payOrderDialog?.show()
                                    }
                                    4 -> {//兑换商品订单
                                        convertProductDialog = ConvertProductDialog(this@OrderDetailActivity, totalPrice, this.orderId.toString(), userCountData.integral, object : ConvertProductDialog.OnItemClickListener {
                                            override fun onClose() {
                                                closeDialog()
                                            }

                                            override fun onPayClick(pwd: String) {
                                                UiUtil.showLoading(this@OrderDetailActivity)
                                                // Exchange orders always go through way 5.
                                                payOrderWay = 5
                                                payOrder(5.toString(), "", pwd)
                                            }
                                        })
                                        convertProductDialog?.show()
                                    }
                                }
                            } else if (btn_confirm?.text == getString(R.string.confirm_pay2)) {
                                confirmPay(this.orderId.toString())
                            }
                        }
                        // Depending on its label, this button either cancels the order or shows
                        // the transfer details of an offline member order.
                        btn_cancel?.setOnClickListener {
                            if (btn_cancel?.text == getString(R.string.cancel_order)) {
                                UiUtil.showLoading(this@OrderDetailActivity)
                                cancelOrder(this.orderId.toString())
                            } else if (btn_cancel?.text == getString(R.string.payment_info)) {
                                PaymentInfoDialog(this@OrderDetailActivity, MemberPaymentInfoData(MemberPaymentInfoData.Body(
                                        this.ali,
                                        this.bank,
                                        this.cardNo,
                                        this.openName,
                                        this.payCode
                                )), false).show()
                            }
                        }
                        // Cancels without checking the label, unlike btn_cancel.
                        btn_cancel2?.setOnClickListener {
                            UiUtil.showLoading(this@OrderDetailActivity)
                            cancelOrder(this.orderId.toString())
                        }
                        tv_detail_pay_way?.visibility = View.GONE
                        // Logistics are shown only for delivered orders (status 2).
                        group_logistics?.visibility = View.GONE
                    }
                    1 -> {
                        tv_order_status?.text = getString(R.string.wait_send_order)
                        // Only orderType 2 offers a refund while the order waits to ship.
                        v_background4?.visibility = if (this.orderType == 2) View.VISIBLE else View.GONE
                        btn_confirm?.visibility = if (this.orderType == 2) View.VISIBLE else View.GONE
                        btn_cancel?.visibility = View.GONE
                        btn_cancel2?.visibility = View.GONE
                        btn_confirm?.text = getString(R.string.apply_refund)
                        btn_confirm?.setOnClickListener {
                            ApplyRefundActivity.start(this@OrderDetailActivity, this.orderId.toString())
                        }
                        tv_detail_pay_way?.visibility = if (this.orderType == 1) View.GONE else View.VISIBLE
                        group_logistics?.visibility = View.GONE
                    }
                    2 -> {
                        tv_order_status?.text = getString(R.string.delivered)
                        btn_confirm?.visibility = View.VISIBLE
                        // INVISIBLE keeps the button's space in the layout, unlike GONE.
                        btn_cancel?.visibility = View.INVISIBLE
                        btn_cancel2?.visibility = View.GONE
                        btn_confirm?.text = getString(R.string.confirm_receive)
                        btn_cancel?.text = getString(R.string.see_logistics)
                        btn_confirm?.setOnClickListener {
                            ConfirmReceiveDialog(this@OrderDetailActivity, object : ConfirmReceiveDialog.OnItemClickListener {
                                override fun onConfirm(pwd: String) {
                                    // Uses the order id from the loaded data, not the activity's
                                    // orderId field.
                                    confirmReceive(dataId = this@apply.orderId.toString(), pwd = pwd)
                                }
                            }).show()
                        }
                        btn_cancel?.setOnClickListener {

                        }
                        tv_detail_pay_way?.visibility = if (this.orderType == 1) View.GONE else View.VISIBLE
                        group_logistics?.visibility = View.VISIBLE
                        tv_logistics_company.text = this.kdName
                        tv_logistics_num.text = this.kdOrderNo
                    }
                    3 -> {
                        tv_order_status?.text = getString(R.string.applying_refund)
                        v_background4?.visibility = View.GONE
                        btn_confirm?.visibility = View.GONE
                        btn_cancel?.visibility = View.GONE
                        btn_cancel2?.visibility = View.GONE
                        tv_detail_pay_way?.visibility = if (this.orderType == 1) View.GONE else View.VISIBLE
                        group_logistics?.visibility = View.GONE
                    }
                    4 -> {
                        tv_order_status?.text = getString(R.string.refuned)
                        v_background4?.visibility = View.GONE
                        btn_confirm?.visibility = View.GONE
                        btn_cancel?.visibility = View.GONE
                        btn_cancel2?.visibility = View.GONE
                        tv_detail_pay_way?.visibility = if (this.orderType == 1) View.GONE else View.VISIBLE
                        group_logistics?.visibility = View.GONE
                    }
                    100 -> {
                        tv_order_status?.text = getString(R.string.completed)
                        // Example: orderType 2 with assessStatus 0 shows the Bask_in_a_single
                        // button, which opens EvaluateCenterActivity. Either orderType 1 or
                        // assessStatus 1 hides it, keeping its space.
                        v_background4?.visibility = if (this.orderType == 1 || this.assessStatus == 1) View.GONE else View.VISIBLE
                        btn_confirm?.visibility = View.GONE
                        btn_cancel?.visibility = if (this.orderType == 1 || this.assessStatus == 1) View.INVISIBLE else View.VISIBLE
                        btn_cancel?.text = getString(R.string.Bask_in_a_single)
                        btn_cancel?.setOnClickListener {
                            EvaluateCenterActivity.start(this@OrderDetailActivity)
                        }
                        btn_cancel2?.visibility = View.GONE
                        tv_detail_pay_way?.visibility = if (this.orderType == 1) View.GONE else View.VISIBLE
                        group_logistics?.visibility = View.GONE
                    }
                    -1 -> {
                        tv_order_status?.text = getString(R.string.canceled)
                        v_background4?.visibility = View.GONE
                        btn_confirm?.visibility = View.GONE
                        btn_cancel?.visibility = View.GONE
                        btn_cancel2?.visibility = View.GONE
                        tv_detail_pay_way?.visibility = if (this.orderType == 1) View.GONE else View.VISIBLE
                        group_logistics?.visibility = View.GONE
                    }
                }

                //收货人姓名和联系方式
                tv_user_name_and_phone?.text = this.name + " " + this.phone
                //收货人地址
                tv_user_address?.text = this.address
                //订单类型
                payType = this.orderType
                //商品总价
                when (this.orderType) {
                    // Types 1 and 2 show a ¥ prefix, and type 4 shows the integral unit after the
                    // number. Other types keep the previous text.
                    2 -> {
                        tv_sun?.text = "¥" + total.toPlainString()
                    }
                    4 -> {
                        tv_sun?.text = total.toPlainString() + getString(R.string.integral)
                    }
                    1 -> {
                        tv_sun?.text = "¥" + total.toPlainString()
                    }
                }
                //实付
                when (this.orderType) {
                    2, 1 -> {
                        // Example: total 100.00 and feight 8.00 show ¥108.00 and store 108.00 in
                        // totalPrice. Type 4 leaves freight out of the amount, but the postage row
                        // still shows it.
                        tv_need_pay?.text = "¥" + total.add(feight).toPlainString()
                        totalPrice = total.add(feight)//计算实付
                    }
                    4 -> {
                        tv_need_pay?.text = total.toPlainString() + getString(R.string.integral)
                        totalPrice = total//计算实付
                    }
                }
                //运费
                tv_postage?.text = "+¥" + feight.toPlainString()
                //订单编号
                tv_detail_number?.text = getString(R.string.order_number) + this.orderNo
                //下单时间
                tv_detail_time?.text = getString(R.string.buy_order_time) + this.time
                //支付方式
                when (this.payWay) {
                    "0" -> tv_detail_pay_way?.text = getString(R.string.pay_type) + getString(R.string.combination_pay)
                    "1" -> tv_detail_pay_way?.text = getString(R.string.pay_type) + getString(R.string.bank_pay)
                    "2" -> tv_detail_pay_way?.text = getString(R.string.pay_type) + getString(R.string.ali_pay)
                    "3" -> tv_detail_pay_way?.text = getString(R.string.pay_type) + getString(R.string.we_chat_pay)
                    "4" -> tv_detail_pay_way?.text = getString(R.string.pay_type) + getString(R.string.integral_pay)
                    "5" -> tv_detail_pay_way?.text = getString(R.string.pay_type) + getString(R.string.balance_pay)
                }
                // The check reads the text set earlier in this same update; only status 0, type 1,
                // isPay 2 produces under_line_pay_fail.
                if (tv_order_status?.text == getString(R.string.under_line_pay_fail)) {
                    tv_reject?.visibility = View.VISIBLE
                    tv_reject?.text = getString(R.string.reject_reason) + this.reason
                } else {
                    tv_reject?.visibility = View.GONE
                }
                //赠送
                val sendStr = StringBuilder()
                if (this.sendScore > BigDecimal.ZERO) {
                    sendStr.append(this.sendScore.toPlainString() + getString(R.string.integral))
                }
                if (this.sendCoin > BigDecimal.ZERO) {
                    sendStr.append(this.sendCoin.toPlainString() + getString(R.string.token))
                }

                if (sendStr.isNotEmpty()) {
                    tv_send?.visibility = View.VISIBLE
                    v_line2?.visibility = View.VISIBLE
                    tv_send?.text = sendStr.toString()
                } else {
                    tv_send?.visibility = View.GONE
                    v_line2?.visibility = View.GONE
                }

                //备注
                if (!this.sendRemark.isNullOrEmpty()) {
                    tv_detail_remark?.visibility = View.VISIBLE
                    tv_detail_remark?.text = getString(R.string.remark) + this.sendRemark
                } else {
                    tv_detail_remark?.visibility = View.GONE
                }

                // Status and type are set before refreshData so the rows are drawn with them.
                orderDetailAdapter?.orderStatus = status
                orderDetailAdapter?.orderType = this.orderType
                orderDetailAdapter?.refreshData(this.goods)
            }
        })
        // Confirm receive reloads instead of closing, so the new status shows on this screen.
        orderDetailViewModel?.isConfirmReceive?.observe(this, Observer { result ->
            UiUtil.showLoading(this)
            getOrderDetail()
        })
        orderDetailViewModel?.isConfirmPay?.observe(this, Observer { result -> finish() })
        orderDetailViewModel?.isCancelOrder?.observe(this, Observer { result -> finish() })
        // Way 5 (balance or integral) is already paid, so the success screen opens at once, in
        // exchange form when payType is 4. Ways 2 and 3 start the Alipay or WeChat flow with the
        // payment string or info from this response.
        orderDetailViewModel?.isPay?.observe(this, Observer { result ->
            when (this.payOrderWay) {
                5 -> {
                    if (payType == 4) {
                        PaySuccessActivity.start(this@OrderDetailActivity, totalPrice.toPlainString(), orderId, 2)
                    } else {
                        PaySuccessActivity.start(this@OrderDetailActivity, totalPrice.toPlainString(), orderId)
                    }
                    closeDialog()
                }
                2 -> {//支付宝支付
                    payALi(result?.data?.aliStr.toString())
                }
                3 -> {//微信支付
                    payWeChat(result?.data?.wxStr)
                }
            }
        })
        // The dialog uses the WeChat info and Alipay string from this same response, so picking a
        // method sends no further request to the server.
        orderDetailViewModel?.memberPayData?.observe(this, Observer { result ->
            result?.data?.let { data ->
                payMemberOrderDialog = PayMemberOrderDialog(this@OrderDetailActivity, totalPrice, orderId, object : PayMemberOrderDialog.OnItemClickListener {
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
        })
        // Both view models share one loading indicator, so whichever request finishes first hides
        // it.
        orderDetailViewModel?.isComplete?.observe(this, Observer { UiUtil.hideLoading() })

        userCountViewModel = ViewModelProviders.of(this).get(UserCountViewModel::class.java)
        userCountViewModel?.userCountData?.observe(this, Observer { result ->
            result?.data?.let {
                // Replaced only when data is present, so a failed refresh keeps the earlier
                // balance and integral.
                userCountData = it
            }
        })
        userCountViewModel?.isComplete?.observe(this, Observer { UiUtil.hideLoading() })
    }

    /**
     * Fields from the server's WxPayInfo are mapped onto PayReq: mchId to partnerId, noticeStr to
     * nonceStr, packages to packageValue. A null info leaves every field null. The result comes
     * back through onEventMainThread.
     */
    private fun payWeChat(wxStr: WxPayInfo?) {
        val msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        val req = PayReq()
        req.appId = wxStr?.appId
        req.partnerId = wxStr?.mchId
        req.prepayId = wxStr?.prepayId
        req.nonceStr = wxStr?.noticeStr
        req.timeStamp = wxStr?.timeStamp
        req.packageValue = wxStr?.packages
        req.sign = wxStr?.sign
        msgApi.sendReq(req)
        isToWxpay = true
    }

    /**
     * Payment starts only once both runtime permissions are granted. payV2 blocks, so it runs on a
     * new thread. Its result is emitted, delayed one second, and handled on the main thread. Only
     * the status "9000" opens the success screen and closes the dialogs; any other status shows
     * the pay_fail toast.
     */
    private fun payALi(key: String) {
        AndPermission.with(this)
                .runtime()
                .permission(arrayOf(Permission.READ_PHONE_STATE, Permission.WRITE_EXTERNAL_STORAGE))
                .onGranted { permissions ->
                    Observable.create<Map<String, String>> { emitter ->
                        val payTask = PayTask(this)
                        val result = payTask.payV2(key, true)
                        emitter.onNext(result)
                    }.delay(1, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { result ->
                                val payResult = PayResult(result)
                                val resultStatus = payResult.getResultStatus()
                                if ("9000" == resultStatus) {
                                    PaySuccessActivity.start(this@OrderDetailActivity, totalPrice.toPlainString(), orderId)
                                    closeDialog()
                                } else {
                                    ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
                                }
                            })
                }
                .onDenied { permissions ->
                }
                .start()
    }

    /**
     * Dismisses only the dialogs that are showing, so calling it twice or with no dialog open is
     * harmless. The dialog references are kept.
     */
    private fun closeDialog() {
        if (payOrderDialog?.isShowing == true) {
            payOrderDialog?.dismiss()
        }
        if (convertProductDialog?.isShowing == true) {
            convertProductDialog?.dismiss()
        }
        if (payMemberOrderDialog?.isShowing == true) {
            payMemberOrderDialog?.dismiss()
        }
    }

    /**
     * EventBus delivers this on the main thread. Events that arrive while isToWxpay is false are
     * ignored. The flag is cleared before the result is checked, so a repeated event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BusEventWeChatPay) {
        if (!isToWxpay) return
        isToWxpay = false
        if (event.isSuccess) {
            // The success screen opens one second later, from the Timer thread. closeDialog also
            // runs on that thread, not on the main thread. The timer is then cancelled, which ends
            // its thread.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    PaySuccessActivity.start(this@OrderDetailActivity, totalPrice.toPlainString(), orderId)
                    closeDialog()
                    timer.cancel()
                }
            }, 1000L)
        } else {
            ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
        }
    }

    private fun initToolbar() {
        // White toolbar background; the left button just closes the screen.
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.order_detail)
    }
}
