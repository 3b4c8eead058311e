/*
 * Pays an order with a payment password plus WeChat Pay or Alipay, showing the amount passed in
 * and the user's balance fetched on load. The pay button sends the order id, the way codes and the
 * password to CombinationPayViewModel, and its isPay observer hands the returned data to the
 * Alipay or WeChat SDK. The field payOrderWay links these two steps, because the observer reads it
 * to choose the SDK. An Alipay result arrives through an Rx callback, and a WeChat result arrives
 * as a BusEventWeChatPay on the EventBus, which is accepted only while isToWxpay is set.
 */
package com.dalvorio.sctstore.ui.main.combinationPay

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.common.BusEventWeChatPay
import com.dalvorio.sctstore.ui.common.PayResult
import com.dalvorio.sctstore.ui.common.WxPayInfo
import com.dalvorio.sctstore.ui.main.paySuccess.PaySuccessActivity
import com.dalvorio.sctstore.ui.me.me.UserCountData
import com.dalvorio.sctstore.ui.me.me.UserCountViewModel
import com.dalvorio.sctstore.ui.me.order.PayOrderData
import com.dalvorio.sctstore.utils.UiUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CombinationPayActivity : BaseActivity() {
    private var viewModel: CombinationPayViewModel? = null
    private var userCountViewModel: UserCountViewModel? = null
    /**
     * Set to 3 or 2 in the pay click just before payOrder is called, and read by the isPay
     * observer, so it must hold the chosen method by the time the response arrives.
     */
    private var payOrderWay = 3//默认微信支付
    /**
     * Set to true only after a WeChat request is sent, and cleared by the first matching bus
     * event, so each request leads to at most one result being handled.
     */
    private var isToWxpay = false

    /**
     * Replaced by each non-null body from the user count response; only its balance is shown on
     * screen.
     */
    private var userCountData = UserCountData.Body()
    private var payAmount = ""
    private var businessId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_combination_pay
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //6.0以上修改状态栏为白底黑字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Both values come from the extras that start() puts on the intent.
        payAmount = intent.getStringExtra(PAY_AMOUNT)
        businessId = intent.getStringExtra(BUSINESS_ID)
        // Registration is needed for onEventMainThread to receive the WeChat result from the bus.
        EventBus.getDefault().register(this)
        initToolbar()
        initViewModel()

        val btnselectPay = findViewById<TextView>(R.id.btn_select_we_chat_pay)
        // WeChat is preselected here, which matches the default payOrderWay of 3 and the WeChat
        // label set on the confirm button just below.
        selectPayWay(btnselectPay)

        val tvYuan = findViewById<TextView>(R.id.tv_price_sun)
        tvYuan?.text = "¥$payAmount"
        val btnConfirm = findViewById<Button>(R.id.btn_confirm_pay)
        // The confirm label is filled with the payment method name and the amount, and each method
        // button rewrites it when clicked.
        btnConfirm?.text = String.format(getString(R.string.confirm_combination_pay), getString(R.string.we_chat_pay), payAmount)

        val btnWechat = findViewById<TextView>(R.id.btn_select_we_chat_pay)
        btnWechat?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btnConfirm?.text = String.format(getString(R.string.confirm_combination_pay), getString(R.string.we_chat_pay), payAmount)
                val btn = findViewById<TextView>(R.id.btn_select_we_chat_pay)
                selectPayWay(btn)
            }

        })

        val btnAli = findViewById<TextView>(R.id.btn_select_ali_pay)
        btnAli?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btnConfirm?.text = String.format(getString(R.string.confirm_combination_pay), getString(R.string.ali_pay), payAmount)
                val btn = findViewById<TextView>(R.id.btn_select_ali_pay)
                selectPayWay(btn)
            }

        })

        val btnPay = findViewById<Button>(R.id.btn_confirm_pay)
        btnPay?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //判断密码是否为空
                val passText = findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString()
                // An entry that is empty after trimming shows the hint and returns before any
                // loading indicator appears.
                if (passText.isEmpty()) {
                    ToastUtil.showToast(App.appContext, getString(R.string.hint_input_pay_pwd))
                    return
                }
                // selectPayWay leaves exactly one method selected, so one of these branches runs;
                // if neither button is found, the click does nothing.
                if (findViewById<TextView>(R.id.btn_select_we_chat_pay)?.isSelected == true) {
                    //选择了微信
                    UiUtil.showLoading(this@CombinationPayActivity)
                    payOrderWay = 3
                    // "5" goes out as the way and the method code as otherWay, and the method code
                    // is the same value just stored in payOrderWay.
                    payOrder("5", "3", findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString())
                } else if (findViewById<TextView>(R.id.btn_select_ali_pay)?.isSelected == true) {
                    //选择了支付宝
                    UiUtil.showLoading(this@CombinationPayActivity)
                    payOrderWay = 2
                    payOrder("5", "2", findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString())
                }
            }

        })
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getUserCount()
    }

    private fun getUserCount() {
        userCountViewModel?.getUserCount(this)
    }

    /**
     * Builds the request map with the keys orderId, way, otherWay and pwd, and leaves the call and
     * its response to the view model.
     */
    private fun payOrder(payWay: String, otherWay: String, password: String) {
        val hashMap = HashMap<String, String>()

        hashMap["orderId"] = businessId
        hashMap["way"] = payWay
        hashMap["otherWay"] = otherWay
        hashMap["pwd"] = password

        viewModel?.payOrder(hashMap, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CombinationPayViewModel::class.java)
        // Only the codes 3 and 2 launch a payment; any other value of payOrderWay ignores the
        // response.
        viewModel?.isPay?.observe(this, Observer<PayOrderData> { result ->
            when (payOrderWay) {
                3 -> {
                    payWeChat(result?.data?.wxStr)
                }

                2 -> {
                    payALi(result?.data?.aliStr.toString())
                }
            }
        })
        // Hides the loading indicator shown by the pay click.
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })

        userCountViewModel = ViewModelProviders.of(this).get(UserCountViewModel::class.java)
        userCountViewModel?.userCountData?.observe(this, Observer { result ->
            result?.data?.let {
                userCountData = it
                //更新余额
                findViewById<TextView>(R.id.tv_balance)?.text = String.format(getString(R.string.available_balance_rmb), it.balance.toPlainString())
            }
        })
        // Hides the loading indicator shown in initData.
        userCountViewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    /**
     * Runs only after the runtime permissions are granted. On grant, the Alipay call runs off the
     * main thread and its result is handled on the main thread.
     */
    private fun payALi(key: String) {
        //去阿里支付
        AndPermission.with(this)
                .runtime().permission(arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ).onGranted(object : Action<List<String>> {
            override fun onAction(data: List<String>?) {
                //去支付宝支付
                Observable.create<Map<String, String>> {
                    // payV2 blocks until the payment flow returns, so it runs on the newThread
                    // scheduler and emits a single result map.
                    val alipay = PayTask(this@CombinationPayActivity)
                    val result = alipay.payV2(key, true)
                    it.onNext(result)
                }
                        .delay(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<Map<String, String>> {
                            override fun accept(result: Map<String, String>?) {
                                // PayResult reads the status from the SDK's map, and only "9000"
                                // is treated as success.
                                val payResult = PayResult(result)
                                /**
                                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                                 */
                                val resultStatus = payResult.resultStatus

                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    //支付成功
                                    PaySuccessActivity.start(this@CombinationPayActivity, payAmount, businessId)
                                    // Finishing after the success screen starts means back
                                    // navigation does not return to this payment form.
                                    finish()
                                } else {
                                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                                    ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
                                }
                            }
                        })
            }
        }).onDenied(object : Action<List<String>> {
            override fun onAction(data: List<String>?) {
            }
        }).start()
    }

    /**
     * Copies each WeChat field into the PayReq. A null wxStr leaves every field null, and the
     * request is still sent.
     */
    private fun payWeChat(wxStr: WxPayInfo?) {
        val wxapi = WXAPIFactory.createWXAPI(this, null)
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        val payReq = PayReq()
        payReq.appId = wxStr?.appId
        payReq.partnerId = wxStr?.mchId
        payReq.prepayId = wxStr?.prepayId
        payReq.nonceStr = wxStr?.noticeStr
        payReq.timeStamp = wxStr?.timeStamp
        payReq.packageValue = wxStr?.packages
        payReq.sign = wxStr?.sign
        wxapi.sendReq(payReq)
        // Set after sendReq so that the next BusEventWeChatPay is accepted by onEventMainThread.
        isToWxpay = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BusEventWeChatPay) {
        // Events that arrive when no WeChat request is pending are dropped.
        if (!isToWxpay) return
        isToWxpay = false
        if (event.isSuccess) {
            // TimerTask runs on the Timer's own thread about 1000 ms after the event, so the
            // success screen is started and this activity finished from that thread; the timer is
            // then cancelled, which ends its thread.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    PaySuccessActivity.start(this@CombinationPayActivity, payAmount, businessId)
                    finish()
                    timer.cancel()
                }
            }, 1000)
        } else {
            // On failure the form stays open, so the user can pick a method and pay again.
            ToastUtil.showToast(App.appContext, getString(R.string.pay_fail))
        }
    }

    /**
     * Marks only the button whose id matches the clicked view as selected, so the two method
     * buttons act as a single choice.
     */
    private fun selectPayWay(v: View) {
        findViewById<TextView>(R.id.btn_select_we_chat_pay)?.isSelected = v.id == R.id.btn_select_we_chat_pay
        findViewById<TextView>(R.id.btn_select_ali_pay)?.isSelected = v.id == R.id.btn_select_ali_pay
    }

    private fun initToolbar() {
        // Sets a white toolbar background, while the back button simply finishes the screen.
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.combination_pay)
    }

    companion object {
        const val PAY_AMOUNT = "PAY_AMOUNT"
        const val BUSINESS_ID = "BUSINESS_ID"

        /**
         * Returns without doing anything when context is null; otherwise it passes the amount and
         * the order id as extras that initView reads back.
         */
        fun start(context: Context?, payAmount: String, businessId: String) {
            val intent = Intent(context ?: return, CombinationPayActivity::class.java)
            intent.putExtra(PAY_AMOUNT, payAmount)
            intent.putExtra(BUSINESS_ID, businessId)
            context.startActivity(intent)
        }
    }
}
