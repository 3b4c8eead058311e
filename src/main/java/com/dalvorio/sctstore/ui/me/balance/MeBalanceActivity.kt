/*
 * Shows the user's balance and runs a top-up flow. The recharge dialog reports the chosen channel
 * and amount, rechargeBalance sends them to MeBalanceViewModel, and the rechargeData observer
 * passes the returned order data to WeChat or Alipay according to payWay. The Alipay result comes
 * back through an Rx chain, and the WeChat result arrives as an EventBus BusEventWeChatPay event
 * that is gated by isToWxpay. A success on either path closes the dialog and re-fetches the
 * balance, and isComplete hides the loading indicator shown in initData.
 */
package com.dalvorio.sctstore.ui.me.balance

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.common.BusEventWeChatPay
import com.dalvorio.sctstore.ui.common.PayResult
import com.dalvorio.sctstore.ui.common.WxPayInfo
import com.dalvorio.sctstore.ui.me.balanceDetail.BalanceDetailActivity
import com.dalvorio.sctstore.ui.me.withdraw.WithdrawActivity
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.BalanceRechargeDialog

import com.alipay.sdk.app.PayTask

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_me_balance.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeBalanceActivity : BaseActivity() {

    private var viewModel: MeBalanceViewModel? = null
    /**
     * Must be set before rechargeBalance runs, because it fills the request's "way" field and
     * later picks the payment SDK; -1 matches neither branch.
     */
    var payWay =-1//3，微信，2，支付宝
     var balanceRechargeDialog: BalanceRechargeDialog?=null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        // Registration lets onEventMainThread receive WeChat payment results posted on the bus.
        EventBus.getDefault().register(this)
        initToolbar()
        // Must run before any click reaches rechargeBalance, since viewModel stays null until then
        // and the ?. calls would be skipped silently.
        initViewModel()
        btn_recharge?.setOnClickListener {

            // Each tap builds a new dialog, and the field keeps the latest one so closeDialog can
            // dismiss it.
            balanceRechargeDialog = BalanceRechargeDialog(this,object :BalanceRechargeDialog.OnItemClickListener{

                override fun onWeChatPayClick(value: String) {
                    payWay = 3
                    rechargeBalance(value)
                }

                override fun onAliPayClick(value: String) {
                    payWay =2
                    rechargeBalance(value)
                }

                override fun onClose() {
                    closeDialog()
                }

            })
            balanceRechargeDialog?.show()
        }

        btn_withdraw?.setOnClickListener {
            WithdrawActivity.start(this)
        }

    }

    override fun initData() {
        super.initData()
        // The loading indicator stays up until the isComplete observer hides it.
        UiUtil.showLoading(this)
        getMeBalance()

    }

    private fun getMeBalance() {
        viewModel?.getMeBalance(this)

    }

    /**
     * 充值
     */
    fun rechargeBalance(amount:String){
        // For example, 50 paid through WeChat sends {amount=50, way=3}.
        val map = HashMap<String,String>()
        map.put("amount",amount)
        map.put("way",payWay.toString())
        viewModel?.rechargeBalance(map,this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MeBalanceViewModel::class.java)
        // Shows the string form of data?.data, so a null response displays "null".
        viewModel?.meBalance?.observe(this, Observer { data ->
            tv_balance?.text = "${data?.data}"
        })
        viewModel?.rechargeData?.observe(this, Observer { data ->
            if (data !=null && data.data != null){
               // payWay is read when the response arrives, so it reflects the last channel tapped;
               // any other value ignores the response.
               when(payWay){
                   2-> payALi(data.data.aliStr.toString())
                   3->payWeChat(data.data.wxStr)
               }
            }


        })


        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()

        })

    }

    /**
     * 微信支付
     */
    private fun payWeChat(wxStr: WxPayInfo?) {
        // The API is created without an app id and registered on the next line before the request
        // is sent.
        val wxApi = WXAPIFactory.createWXAPI(this, null)

        wxApi.registerApp("WECHAT_APP_ID")
        val request = PayReq()
        request.appId = wxStr?.appId
        request.partnerId = wxStr?.mchId
        request.prepayId = wxStr?.prepayId
        //微信包，里面包含了appId，partnerId，prepayId 等参数。
        //同时给出nonceStr、TimeStamp。
        request.nonceStr = wxStr?.noticeStr
        request.timeStamp = wxStr?.timeStamp
        request.packageValue = wxStr?.packages
        request.sign = wxStr?.sign
        wxApi.sendReq(request)
        // Lets onEventMainThread ignore WeChat results for payments not started from this screen.
        isToWxpay = true
    }

    /**
     * Set after a WeChat request is sent and cleared by the first result event.
     */
    private var isToWxpay = false
    /**
     * 支付宝支付业务
     */
    private fun payALi(key: String) {
        //权限管理
        AndPermission.with(this).runtime()
                .permission(arrayOf(Permission.READ_PHONE_STATE, Permission.WRITE_EXTERNAL_STORAGE))
                .onGranted { permissions ->
                    Observable.create(ObservableOnSubscribe<Map<String, String>> {
                        //支付宝支付
                        val aliPay = PayTask(this@MeBalanceActivity)
                        // Runs only once both permissions are granted; on denial nothing happens.
                        // The payV2 call blocks, so subscribeOn moves it to a new thread, and the
                        // result is emitted one second later on the main thread.
                        val result = aliPay.payV2(key, true)
                        // Emits a single result map with no completion; PayResult parses it below.
                        it.onNext(result)
                    }).delay(1.toLong(), TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { result ->

                                val payResult = PayResult(result)
                                //对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                                val resultStatus = payResult.resultStatus
                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                  // Success closes the dialog and refreshes the balance, while
                                  // failure leaves the dialog open.
                                  ToastUtil.showToast(App.appContext,getString(R.string.success))
                                    closeDialog()
                                } else {
                                  ToastUtil.showToast(App.appContext,getString(R.string.pay_fail))
                                }
                            })

                }
                .onDenied {
                }
                .start()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BusEventWeChatPay) {
        // Clearing the flag means a duplicate or unrelated event is ignored.
        if (!isToWxpay) return
        isToWxpay =false
            if (event.isSuccess) {
                ToastUtil.showToast(App.appContext, getString(R.string.success))
                closeDialog()
            } else {
                ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
            }

    }
    //关闭充值弹窗并刷新余额
    fun closeDialog(){
        // Dismisses only a showing dialog, but the balance is refreshed either way, so the
        // dialog's onClose path also reloads it.
        if(balanceRechargeDialog!=null&&balanceRechargeDialog!!.isShowing) {
            balanceRechargeDialog?.dismiss()
        }
        getMeBalance()
    }
    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.me_balance)
        btn_toolbar_right?.text = getString(R.string.detail)
        btn_toolbar_right?.setOnClickListener { BalanceDetailActivity.start(this) }
    }

    companion object {
        fun start(context: Context?) {
            // A null context returns without starting anything.
            val intent = Intent(context ?: return, MeBalanceActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_me_balance
}
