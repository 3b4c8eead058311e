/*
 * Shows the signed-in user's orders as a paged list, filtered by an order type chosen from a
 * drop-down and an order status chosen from tabs, and lets the user pay, cancel, confirm or open
 * each order. Each filter change, pull-to-refresh, resume or row action builds a parameter map and
 * asks MeOrderViewModel to load. The LiveData observers then refill the adapter, open payment
 * dialogs or launch WeChat or Alipay. The fields orderId, totalPrice, payType and payOrderWay hold
 * the order being paid between the row click, the dialog, the server reply and the success screen.
 * pageNum ties the load requests to how each reply is merged and how the refresh layout is closed.
 */
package com.dalvorio.sctstore.ui.me.order

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yanzhenjie.permission.AndPermission
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.common.BusEventWeChatPay
import com.dalvorio.sctstore.ui.common.PayResult
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.ui.common.WxPayInfo
import com.dalvorio.sctstore.ui.main.combinationPay.CombinationPayActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.MemberPaymentInfoData
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.applyRefund.ApplyRefundActivity
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterActivity
import com.dalvorio.sctstore.ui.me.me.UserCountData
import com.dalvorio.sctstore.ui.me.me.UserCountViewModel
import com.dalvorio.sctstore.ui.me.message.MessageListActivity
import com.dalvorio.sctstore.ui.me.message.MessageViewModel
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.utils.SizeUtil
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.ConfirmReceiveDialog
import com.dalvorio.sctstore.widgits.ConvertProductDialog
import com.dalvorio.sctstore.widgits.CustomPopWindow
import com.dalvorio.sctstore.widgits.PayMemberOrderDialog
import com.dalvorio.sctstore.widgits.PayOrderDialog
import com.dalvorio.sctstore.widgits.PaymentInfoDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_me_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the refresh-layout delegate so that pull-down and load-more gestures call back into
 * the paging logic at the bottom of the class.
 */
class MeOrderActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Stays null until initViewModel runs; every call goes through ?., so a request made before
     * that point does nothing.
     */
    private var viewModel: MeOrderViewModel? = null
    private var userCountViewModel: UserCountViewModel? = null
    private var messageViewModel: MessageViewModel? = null
    private var popFilterShopView: View? = null
    private var filterShopPop: CustomPopWindow? = null
    private var btnHide: TextView? = null
    /**
     * Set only when this screen hands a payment to WeChat, so that the shared WeChat result event
     * is handled only for a payment started here.
     */
    private var isToWxpay = false
    private var orderType = -1        // 订单类型 全部=-1；1会员订单；2商品订单；4积分订单
    private var orderStatus = -1     // 订单状态 全部=-1；100已完成；0待支付；1待发货；2待收货
    /**
     * One-based page index. Refresh, filter changes, resume and row actions reset it to 1,
     * load-more raises it, and an empty or failed later page lowers it again.
     */
    private var pageNum = 1
    private var meOrderAdapter: MeOrderAdapter? = null
    var payOrderDialog: PayOrderDialog? = null
    var payMemberOrderDialog: PayMemberOrderDialog? = null
    var convertProductDialog: ConvertProductDialog? = null
    /**
     * totalPrice and orderId describe the order currently being paid. They are set in onPayClick
     * and read later by the dialogs, the pay requests and the success screen, so a new pay click
     * overwrites the previous order.
     */
    var totalPrice: BigDecimal = BigDecimal.ZERO
    var orderId = ""
    /**
     * Starts as an empty Body until the first user-count reply arrives; its balance and integral
     * are what the pay and convert dialogs show.
     */
    var userCountData: UserCountData.Body = UserCountData.Body()
    /**
     * Must be set before payOrder is called, because the isPay observer chooses how to finish the
     * payment from this value.
     */
    var payOrderWay = 5     // 支付方式 3微信；2支付宝；5余额
    var payType = 1     // 支付类别 1会员订单；4积分订单

    companion object {
        private const val ORDER_STATUS = "ORDER_STATUS"
        fun start(context: Context?, orderStatus: Int) {
            // A null context makes start return without launching anything. The extra only chooses
            // which status tab starts out selected.
            val intent = Intent(context ?: return, MeOrderActivity::class.java)
            intent.putExtra(ORDER_STATUS, orderStatus)
            context.startActivity(intent)
        }
    }

    /**
     * Sets up the screen in a fixed order: filter popup, tab listener, tabs, refresh layout, list
     * and adapter.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Values other than -1, 0, 1, 2 and 100 match no branch below, so no tabs are added and
        // the status stays as passed in.
        this.orderStatus = intent.getIntExtra(ORDER_STATUS, -1)

        // Registration lets onEventMainThread receive the WeChat payment result posted on the
        // default bus.
        EventBus.getDefault().register(this)
        initToolbar()
        // This must run before the tabs are added, because selecting a preset tab calls getMeOrder
        // at once and viewModel would still be null.
        initViewModel()

        initPopFilterShop()
        this.tv_toolbar_title?.setOnClickListener {
            this@MeOrderActivity.showPopFilterShop(this.v_line_toolbar)
        }

        // 设置订单列表状态选择器
        this.tl_order_state?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // 选择订单状态时
                UiUtil.showLoading(this@MeOrderActivity)
                // Converts the tab index into the server status. Index 0 gives -1 (all) and
                // indexes 1 to 3 give 0 to 2. Index 4 is above 3, so it gives 100 (completed)
                // instead of 3.
                this@MeOrderActivity.orderStatus = when ((tab?.position ?: 0) > 3){
                    true -> 100
                    false -> (tab?.position ?: 0) - 1
                }

                // A new status starts again from the first page, so the reply replaces the list
                // instead of being appended.
                this@MeOrderActivity.pageNum = 1
                this@MeOrderActivity.getMeOrder()
            }
        })

        // The tabs are added after the selection listener is attached. Passing true for the preset
        // tab selects it, which fires onTabSelected and runs the first load for that status.
        this.orderStatus.also {
            when(it){
                // 全部=-1；100已完成；0待支付；1待发货；2待收货
                -1 -> {
                    this.tl_order_state?.run {
                        addTab(newTab().setText(getString(R.string.all)), true)
                        addTab(newTab().setText(getString(R.string.wait_pay_order)), false)
                        addTab(newTab().setText(getString(R.string.wait_send_order)), false)
                        addTab(newTab().setText(getString(R.string.wait_receive_order)), false)
                        addTab(newTab().setText(getString(R.string.completed)), false)
                    }
                }
                0 -> {
                    this.tl_order_state?.run {
                        addTab(newTab().setText(getString(R.string.all)), false)
                        addTab(newTab().setText(getString(R.string.wait_pay_order)), true)
                        addTab(newTab().setText(getString(R.string.wait_send_order)), false)
                        addTab(newTab().setText(getString(R.string.wait_receive_order)), false)
                        addTab(newTab().setText(getString(R.string.completed)), false)
                    }
                }
                1 -> {
                    this.tl_order_state?.run {
                        addTab(newTab().setText(getString(R.string.all)), false)
                        addTab(newTab().setText(getString(R.string.wait_pay_order)), false)
                        addTab(newTab().setText(getString(R.string.wait_send_order)), true)
                        addTab(newTab().setText(getString(R.string.wait_receive_order)), false)
                        addTab(newTab().setText(getString(R.string.completed)), false)
                    }
                }
                2 -> {
                    this.tl_order_state?.run {
                        addTab(newTab().setText(getString(R.string.all)), false)
                        addTab(newTab().setText(getString(R.string.wait_pay_order)), false)
                        addTab(newTab().setText(getString(R.string.wait_send_order)), false)
                        addTab(newTab().setText(getString(R.string.wait_receive_order)), true)
                        addTab(newTab().setText(getString(R.string.completed)), false)
                    }
                }
                100 -> {
                    this.tl_order_state?.run {
                        addTab(newTab().setText(getString(R.string.all)), false)
                        addTab(newTab().setText(getString(R.string.wait_pay_order)), false)
                        addTab(newTab().setText(getString(R.string.wait_send_order)), false)
                        addTab(newTab().setText(getString(R.string.wait_receive_order)), false)
                        addTab(newTab().setText(getString(R.string.completed)), true)
                    }
                }
            }
        }

        // 设置刷新控件层
        this.rl_refresh?.run {
            setDelegate(this@MeOrderActivity)
            val refreshViewHolder = BGANormalRefreshViewHolder(this@MeOrderActivity, true)
            setRefreshViewHolder(refreshViewHolder)
        }

        // 设置列表布局管理器
        this.rv_list?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // 设置适配器
        this.meOrderAdapter = MeOrderAdapter(this)
        // Each row action either opens another screen or sends a request. The request results come
        // back through the observers in initViewModel.
        this.meOrderAdapter?.onItemClickListener = object : MeOrderAdapter.OnItemClickListener {
            override fun onContainerClick(value: MeOrderData.Body) {
                OrderDetailActivity.start(this@MeOrderActivity, value.orderId.toString())
            }

            // payType takes the row's order type so the isPay observer can tell a points order (4)
            // apart. Type 1 asks the server for payment strings first, type 2 opens the balance,
            // WeChat and Alipay dialog, and type 4 opens the points dialog.
            override fun onPayClick(orderType: Int, value: MeOrderData.Body) {
                this@MeOrderActivity.payType = orderType
                when (orderType) {
                    1 -> {
                        // Member and product orders charge the goods total plus freight. For
                        // example, total 99.00 and feight 10.00 give 109.00 for the dialog and the
                        // success screen.
                        this@MeOrderActivity.totalPrice = value.total.add(value.feight)
                        this@MeOrderActivity.orderId = value.orderId.toString()
                        UiUtil.showLoading(this@MeOrderActivity)
                        this@MeOrderActivity.payMemberOrder()

                    }
                    2 -> {
                        this@MeOrderActivity.totalPrice = value.total.add(value.feight)
                        this@MeOrderActivity.orderId = value.orderId.toString()
                        // The dialog shows the balance from the last user-count reply. Each button
                        // records its way code in payOrderWay and then sends the same code to
                        // payOrder.
                        this@MeOrderActivity.payOrderDialog = PayOrderDialog(this@MeOrderActivity, totalPrice, orderId, userCountData.balance,
                                object : PayOrderDialog.OnItemClickListener{
                            override fun onClose() {
                                closeDialog()
                            }

                            override fun onBalancePayClick(pwd: String) {
                                UiUtil.showLoading(this@MeOrderActivity)
                                this@MeOrderActivity.payOrderWay = 5
                                this@MeOrderActivity.payOrder("5", "", pwd)
                            }

                            override fun onCombinationPayClick(pwd: String) {
                                // Combined payment is handed to another screen with the amount and
                                // order id. No request is made here, and payOrderWay is left
                                // unchanged.
                                CombinationPayActivity.start(this@MeOrderActivity, totalPrice.toPlainString(), orderId)
                            }

                            override fun onWeChatPayClick(pwd: String) {
                                UiUtil.showLoading(this@MeOrderActivity)
                                this@MeOrderActivity.payOrderWay = 3
                                this@MeOrderActivity.payOrder("3", "", pwd)
                            }

                            override fun onAliPayClick(pwd: String) {
                                UiUtil.showLoading(this@MeOrderActivity)
                                this@MeOrderActivity.payOrderWay = 2
                                this@MeOrderActivity.payOrder("2", "", pwd)
                            }
                        })
                        this@MeOrderActivity.payOrderDialog?.show()
                    }
                    4 -> {
                        // Points orders use the total alone, without freight.
                        this@MeOrderActivity.totalPrice = value.total
                        this@MeOrderActivity.orderId = value.orderId.toString()
                        // The dialog is given the user's points. Paying uses way "5", the same
                        // code as a balance payment, so the isPay observer opens the success
                        // screen directly.
                        this@MeOrderActivity.convertProductDialog = ConvertProductDialog(this@MeOrderActivity, totalPrice, orderId, userCountData.integral,
                                object : ConvertProductDialog.OnItemClickListener{
                            override fun onClose() {
                                closeDialog()
                            }

                            override fun onPayClick(pwd: String) {
                                UiUtil.showLoading(this@MeOrderActivity)
                                this@MeOrderActivity.payOrderWay = 5
                                this@MeOrderActivity.payOrder("5", "", pwd)
                            }
                        })
                        this@MeOrderActivity.convertProductDialog?.show()
                    }
                }
            }

            override fun onCancelClick(value: MeOrderData.Body) {
                UiUtil.showLoading(this@MeOrderActivity)
                this@MeOrderActivity.cancelOrder(value.orderId.toString())
            }

            override fun onApplyRefundClick(value: MeOrderData.Body) {
                ApplyRefundActivity.start(this@MeOrderActivity, value.orderId.toString())
            }

            override fun onConfirmReceiveClick(value: MeOrderData.Body) {
                ConfirmReceiveDialog(this@MeOrderActivity,
                        object : ConfirmReceiveDialog.OnItemClickListener{
                    // The password typed into the confirm dialog is sent as payPwd. The list
                    // reloads when isConfirmReceive emits.
                    override fun onConfirm(pwd: String) {
                        this@MeOrderActivity.confirmReceive(value.orderId.toString(), pwd)
                    }
                }).show()
            }

            override fun onSeeLogisticsClick(value: MeOrderData.Body) {
                // 不做查看物流
            }

            override fun onEvaluateClick(value: MeOrderData.Body) {
                EvaluateCenterActivity.start(this@MeOrderActivity)
            }

            override fun onConfirmPayClick(value: MeOrderData.Body) {
                UiUtil.showLoading(this@MeOrderActivity)
                this@MeOrderActivity.confirmPay(value.orderId.toString())
            }

            override fun onPaymentInfoClick(value: MeOrderData.Body) {
                // Copies the row's payment account fields into the shape PaymentInfoDialog
                // expects.
                val data = MemberPaymentInfoData(
                        MemberPaymentInfoData.Body(
                                value.ali,
                                value.bank,
                                value.cardNo,
                                value.openName,
                                value.payCode
                        ))
                PaymentInfoDialog(this@MeOrderActivity, data, false).show()
            }
        }
        this.rv_list?.adapter = this@MeOrderActivity.meOrderAdapter
    }

    /**
     * Reloads the first page, the balance and points, and the message count on every return to the
     * screen, so changes made on detail, refund or payment screens appear.
     */
    override fun onResume() {
        super.onResume()

        pageNum = 1
        getMeOrder()
        getUserCount()
        getMessageCount()
    }

    private fun getMeOrder(){
        val map = HashMap<String, String>()
        // A filter of -1 is sent as an empty value instead of "-1". pageSize is always
        // Constant.PAGE_SIZE.
        map["orderType"] = if (orderType == -1) "" else orderType.toString()
        map["status"] = if (orderStatus == -1) "" else orderStatus.toString()
        map["pageNo"] = pageNum.toString()
        map["pageSize"] = Constant.PAGE_SIZE.toString()
        viewModel?.getMeOrder(map,this)
    }

    private fun getUserCount(){
        userCountViewModel?.getUserCount(this)
    }

    private fun getMessageCount(){
        messageViewModel?.getMessageCount(this)
    }

    /**
     * Unlike cancel and confirm-pay, this path shows no loading indicator before the request.
     */
    fun confirmReceive(dataId: String, pwd: String){
        val map = HashMap<String, String>()
        map["orderId"] = dataId
        map["payPwd"] = pwd
        viewModel?.confirmReceive(map, this)
    }

    fun cancelOrder(dataId: String){
        val map = HashMap<String, String>()
        map["orderId"] = dataId
        viewModel?.cancelOrder(map, this)
    }

    fun confirmPay(dataId: String){
        val map = HashMap<String, String>()
        map["orderId"] = dataId
        viewModel?.confirmPay(map, this)
    }

    /**
     * The order id comes from the shared orderId field, so onPayClick must have set it first.
     * otherWay is empty for every call in this class.
     */
    fun payOrder(payWay: String, otherWay: String, password: String){
        val map = HashMap<String, String>()
        map["orderId"] = this@MeOrderActivity.orderId
        map["way"] = payWay
        map["otherWay"] = otherWay
        map["pwd"] = password
        viewModel?.payOrder(map, this)
    }

    /**
     * Requests the WeChat and Alipay strings for a member order. The dialog opens only when
     * memberPayData returns them.
     */
    fun payMemberOrder(){
        val map = HashMap<String, String>()
        map["orderId"] = this@MeOrderActivity.orderId
        viewModel?.payMemberOrder(map, this)
    }

    private fun initViewModel(){
        // 实时获取我的订单数据
        viewModel = ViewModelProviders.of(this).get(MeOrderViewModel::class.java)

        // A reply with null data or a null list leaves the adapter unchanged.
        viewModel?.meOrderData?.observe(this, Observer<MeOrderData>{ data ->
            if (data != null) {
                val list = data.data
                if (list != null) {
                    // Page 1 replaces the rows and any later page appends them. A refresh after
                    // scrolling therefore drops the older pages.
                    if (pageNum == 1) {
                        this@MeOrderActivity.meOrderAdapter?.refreshData(list)
                    } else {
                        this@MeOrderActivity.meOrderAdapter?.addData(list)
                        // An empty later page counts as the end of the list. pageNum goes back, so
                        // the next load-more asks for the same page again. After that, the
                        // isComplete check may see page 1 and end refreshing instead, which is why
                        // load-more is ended here directly.
                        if (list.size <= 0) {
                            ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                            this@MeOrderActivity.pageNum--
                            this@MeOrderActivity.rl_refresh?.endLoadingMore()
                        }
                    }
                }
            }
        })

        // The dialog is built from the server's reply. Its WeChat and Alipay buttons start the
        // payment at once with the returned strings, without a further request.
        viewModel?.memberPayData?.observe(this, Observer<PayMemberOrderData>{ data ->
            if (data != null) {
                val info = data.data
                if (info != null) {
                    this@MeOrderActivity.payMemberOrderDialog = PayMemberOrderDialog(this@MeOrderActivity, totalPrice, orderId,
                            object : PayMemberOrderDialog.OnItemClickListener{
                        override fun onClose() {
                            closeDialog()
                        }

                        override fun onWeChatPayClick() {
                            payWeChat(info.wxStr)
                        }

                        override fun onAliPayClick() {
                            payALi(info.aliStr.toString())
                        }
                    })
                    this@MeOrderActivity.payMemberOrderDialog?.show()
                }
            }
        })

        // Any emitted value reloads page 1; the Boolean itself is not checked. The same holds for
        // cancel and confirm-pay below.
        viewModel?.isConfirmReceive?.observe(this, Observer<Boolean>{ data ->
            this@MeOrderActivity.pageNum = 1
            this@MeOrderActivity.getMeOrder()
        })

        viewModel?.isCancelOrder?.observe(this, Observer<Boolean>{ data ->
            this@MeOrderActivity.pageNum = 1
            this@MeOrderActivity.getMeOrder()
        })

        // Branches on payOrderWay, which the dialog button set before the request. Way 5 is
        // already settled on the server, so it goes straight to the success screen. Ways 3 and 2
        // still have to run the returned payment strings in the WeChat or Alipay app.
        viewModel?.isPay?.observe(this, Observer<PayOrderData>{ data ->
            when(payOrderWay){
                5 -> {
                    // The extra 2 is passed only for points orders (payType 4).
                    if (payType == 4){
                        // 积分订单
                        PaySuccessActivity.start(this@MeOrderActivity, totalPrice.toPlainString(), orderId, 2)
                    }else{
                        // 其他订单
                        PaySuccessActivity.start(this@MeOrderActivity, totalPrice.toPlainString(), orderId)
                    }
                    closeDialog()
                }
                // The WeChat and Alipay branches leave the dialog open. It is closed later by the
                // WeChat event or the Alipay result.
                3 -> this@MeOrderActivity.payWeChat(data?.data?.wxStr)
                2 -> this@MeOrderActivity.payALi(data?.data?.aliStr.toString())
            }
        })

        viewModel?.isConfirmPay?.observe(this, Observer<Boolean>{ data ->
            this@MeOrderActivity.pageNum = 1
            this@MeOrderActivity.getMeOrder()
        })

        // A failed later page is asked for again by the next load-more.
        viewModel?.errorMessage?.observe(this, Observer {
            if (pageNum > 1) {
                pageNum--
                this.rl_refresh?.endLoadingMore()
            }
        })
        // Hides the loading indicator and shows the empty-list text only when the adapter has no
        // rows.
        viewModel?.isComplete?.observe(this, Observer<Boolean>{ data ->
            UiUtil.hideLoading()

            this@MeOrderActivity.tv_no_content?.visibility = when((this@MeOrderActivity.meOrderAdapter?.itemCount ?: 0) > 0){
                true -> View.INVISIBLE
                false -> View.VISIBLE
            }

            // Page 1 means a refresh was running, and any higher page means a load-more, so the
            // matching indicator is closed.
            if (this@MeOrderActivity.pageNum == 1){
                this@MeOrderActivity.rl_refresh?.endRefreshing()
            }else{
                this@MeOrderActivity.rl_refresh?.endLoadingMore()
            }
        })

        // 实时获取用户数值统计数据
        userCountViewModel = ViewModelProviders.of(this).get(UserCountViewModel::class.java)
        // Keeps the latest balance and points; a null body keeps the previous value.
        userCountViewModel?.userCountData?.observe(this, Observer<UserCountData>{ data ->

            if (data != null) {
                val info = data.data
                if (info != null) {
                    this@MeOrderActivity.userCountData = info

                }
            }
        })

        // User-count loads share the loading indicator, so their completion also hides it.
        userCountViewModel?.isComplete?.observe(this, Observer<Boolean>{ data ->
            UiUtil.hideLoading()
        })

        // 实时获取消息条目的数据
        messageViewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
        messageViewModel?.messageCountData?.observe(this, Observer<StringData>{ data ->

            if (data != null) {
                val info = data.data
                if (info != null) {
                    // The badge appears only for a non-empty count above zero, so "0" hides it.
                    // Any non-empty text goes through toInt, so it must be a whole number.
                    if (info.isNotEmpty() && info.toInt() > 0){
                        this@MeOrderActivity.tv_message_num?.visibility = View.VISIBLE
                        this@MeOrderActivity.tv_message_num?.text = info
                    }else{
                        this@MeOrderActivity.tv_message_num?.visibility = View.INVISIBLE
                    }
                }
            }
        })
    }

    /**
     * Copies the server's WxPayInfo into a PayReq field by field (mchId into partnerId, noticeStr
     * into nonceStr, packages into packageValue) and sends it to the WeChat app. A null wxStr
     * leaves every field null.
     */
    fun payWeChat(wxStr: WxPayInfo?) {
        val wxApi = WXAPIFactory.createWXAPI(this@MeOrderActivity, null)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")  // 将该app注册到微信
        val request = PayReq()
        request.appId = wxStr?.appId
        request.partnerId = wxStr?.mchId
        request.prepayId = wxStr?.prepayId
        request.nonceStr = wxStr?.noticeStr
        request.timeStamp = wxStr?.timeStamp
        request.packageValue = wxStr?.packages
        request.sign = wxStr?.sign
        wxApi.sendReq(request)
        // Set after sendReq so the result event arriving later is accepted once by
        // onEventMainThread.
        isToWxpay = true
    }

    /**
     * Alipay runs only after the two runtime permissions are granted. If they are denied, nothing
     * happens and no message is shown.
     */
    fun payALi(key: String) {
        AndPermission.with(this).runtime()
                .permission(arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .onGranted { _ ->
                    val observable = Observable.create<Map<String, String>> { emitter ->
                        val payTask = PayTask(this@MeOrderActivity)
                        // payV2 blocks until the Alipay flow returns. subscribeOn(newThread) keeps
                        // it off the main thread.
                        val result: Map<String, String> = payTask.payV2(key, true)
                        emitter.onNext(result)
                    }

                    // The result map is delivered one second after payV2 returns, then handled on
                    // the main thread.
                    observable.delay(1, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { map ->
                                val payResult = PayResult(map)
                                /**
                                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                                 */
                                if (TextUtils.equals("9000", payResult.resultStatus)) {
                                    // The success screen opens only when resultStatus equals
                                    // "9000". Any other status shows the pay-fail toast and leaves
                                    // the dialog open.
                                    PaySuccessActivity.start(this@MeOrderActivity, this@MeOrderActivity.totalPrice.toPlainString(), this@MeOrderActivity.orderId)
                                    closeDialog()
                                } else {
                                    ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
                                }
                    }
                }
                .onDenied { list -> Unit }
                .start()
    }

    private fun initPopFilterShop() {
        // Inflated once with no parent. The same view is reused by every popup that
        // showPopFilterShop creates.
        this.popFilterShopView = LayoutInflater.from(this).inflate(R.layout.pop_filter_me_order, null)
        this.btnHide = popFilterShopView?.findViewById(R.id.btn_hide)
        this.btnHide?.setOnClickListener {
            this@MeOrderActivity.filterShopPop?.dissmiss()
        }

        // Each type button sets the title and orderType (1, 2 or 4), restarts at page 1 and
        // reloads. No button in this popup sets orderType back to -1.
        popFilterShopView?.findViewById<TextView>(R.id.btn_member_only)?.setOnClickListener {
            this@MeOrderActivity.tv_toolbar_title?.text = getString(R.string.member_only)
            this@MeOrderActivity.orderType = 1
            this@MeOrderActivity.pageNum = 1
            UiUtil.showLoading(this@MeOrderActivity)
            this@MeOrderActivity.getMeOrder()

            filterShopPop?.dissmiss()
        }

        popFilterShopView?.findViewById<TextView>(R.id.btn_normal)?.setOnClickListener {
            this@MeOrderActivity.tv_toolbar_title?.text = getString(R.string.normal_product)
            this@MeOrderActivity.orderType = 2
            this@MeOrderActivity.pageNum = 1
            UiUtil.showLoading(this@MeOrderActivity)
            this@MeOrderActivity.getMeOrder()

            filterShopPop?.dissmiss()
        }

        popFilterShopView?.findViewById<TextView>(R.id.btn_integral)?.setOnClickListener {
            this@MeOrderActivity.tv_toolbar_title?.text = getString(R.string.integral_product)
            this@MeOrderActivity.orderType = 4
            this@MeOrderActivity.pageNum = 1
            UiUtil.showLoading(this@MeOrderActivity)
            this@MeOrderActivity.getMeOrder()

            filterShopPop?.dissmiss()
        }
    }

    /**
     * Sizes btn_hide so the popup covers the space from the bottom of the toolbar line down to
     * 100dp above the bottom of the list, then shows the popup under the anchor.
     */
    private fun showPopFilterShop(view: View){
        if (this.popFilterShopView == null) {
            return
        }

        val llListPosition = intArrayOf(0, 0)
        val viewLinePosition = intArrayOf(0, 0)
        this.rv_list?.getLocationOnScreen(llListPosition)
        this.v_line_toolbar?.getLocationOnScreen(viewLinePosition)
        val listBottom = llListPosition[1] + (this.rv_list?.height ?: 0)
        val lineTop = viewLinePosition[1] + (this.v_line_toolbar?.height ?: 0)
        // Example: the list top is at 300px and its height is 1500, giving a bottom of 1800. The
        // line top is at 250 with height 2, giving 252. At density 3, 100dp is 300px, so popHeight
        // = 1800 - 252 - 300 = 1248. If the result is 0 or less, btn_hide keeps its layout height.
        val popHeight = listBottom - lineTop - SizeUtil.dp2px(App.appContext, 100f)
        if (popHeight > 0) {
            val params = this.btnHide?.layoutParams
            params?.height = popHeight
            this.btnHide?.layoutParams = params
        }

        // A new popup window is built on every tap; the field keeps only the latest one, which the
        // buttons dismiss.
        this.filterShopPop = CustomPopWindow.PopupWindowBuilder(this)
                .setView(this.popFilterShopView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .create()
                .showAsDropDown(view, 0,0)
    }

    /**
     * Dismisses whichever of the three pay dialogs is showing. Dialog close buttons and every
     * payment-success path use it.
     */
    fun closeDialog(){
        if((this.payOrderDialog != null) && (this.payOrderDialog?.isShowing == true))
            this.payOrderDialog?.dismiss()

        if((this.convertProductDialog != null) && (this.convertProductDialog?.isShowing == true))
            this.convertProductDialog?.dismiss()

        if ((this.payMemberOrderDialog != null) && (this.payMemberOrderDialog?.isShowing == true))
            this.payMemberOrderDialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BusEventWeChatPay) {
        // Ignores WeChat results this screen did not start. Clearing the flag first means a
        // repeated event is handled only once.
        if (!this@MeOrderActivity.isToWxpay) {
            return
        }
        this@MeOrderActivity.isToWxpay = false

        when(event.isSuccess){
            true -> {
                val timer = Timer()
                val timerTask = object : TimerTask() {
                    override fun run() {
                        PaySuccessActivity.start(this@MeOrderActivity, this@MeOrderActivity.totalPrice.toPlainString(), this@MeOrderActivity.orderId)
                        this@MeOrderActivity.closeDialog()
                        timer.cancel()
                    }
                }
                // The success screen opens one second after WeChat reports success. The timer task
                // runs on the Timer's own thread, which ends when the task cancels the timer.
                timer.schedule(timerTask, 1000)
            }
            false -> ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
        }
    }

    /**
     * Pull-down reloads the first page together with the balance, points and message count.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        pageNum = 1
        getMeOrder()
        getUserCount()
        getMessageCount()
    }

    /**
     * Raises the page before loading so the reply is appended. Returning true tells the layout a
     * load has begun; the observers close it with endLoadingMore.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        pageNum ++
        getMeOrder()
        return true
    }

    /**
     * The back button finishes the screen, and the message button opens the message list.
     */
    private fun initToolbar(){
        this.btn_toolbar_left?.setOnClickListener {
            finish()
        }
        this.tv_toolbar_title?.text = getString(R.string.me_order)
        this.btn_message?.setOnClickListener {
            MessageListActivity.start(this@MeOrderActivity)
        }
    }

    /**
     * Layout inflated by BaseActivity; the synthetic view fields used above come from it.
     */
    override fun getLayoutId(): Int = R.layout.activity_me_order
}
