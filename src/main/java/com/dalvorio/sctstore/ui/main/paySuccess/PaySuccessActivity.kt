/*
 * Shows the payment-success screen for an order. start packs the amount, order id and pay type
 * into the intent, and initView reads them back. initView then labels the amount as points for
 * type 2 or with a yuan sign otherwise, and wires up two buttons. One returns to an existing
 * MainActivity and clears the activities above it; the other opens the order detail and closes
 * this screen.
 */
package com.dalvorio.sctstore.ui.main.paySuccess

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity

/**
 * 项目名称：SctStore
 * 文件描述：支付成功activity
 */
class PaySuccessActivity : BaseActivity() {

    /**
     * These three are filled from the intent in initView; the defaults hold only until then.
     */
    private var payAmount = ""                      //支付金额
    private var businessId = ""                     //订单id
    private var payType = 1                         //支付类型1.付款2.兑换

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        //状态栏使用深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Both string extras must be present: getStringExtra yields null for a missing key, which
        // these non-null properties cannot hold. start always puts them.
        payAmount = intent.getStringExtra(PAY_AMOUNT)
        businessId = intent.getStringExtra(BUSINESS_ID)
        payType = intent.getIntExtra(PAY_TYPE, 1)

        initToolbar()

        // Example: amount "120" with type 2 shows 120 followed by the integral text; with any
        // other type it shows ¥120.
        if (payType == 2) {
            findViewById<TextView>(R.id.tv_order_sun)?.text = "$payAmount${getString(R.string.integral)}"
        } else {
            findViewById<TextView>(R.id.tv_order_sun)?.text = "¥$payAmount"
        }

        findViewById<TextView>(R.id.btn_back_main)?.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            //跳转某个页面
            intent.putExtra("OPEN_STORE", false)
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front,
            // finishing the activities above it, and hands it this intent instead of creating a
            // new instance.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }

        findViewById<TextView>(R.id.btn_see_order)?.setOnClickListener {
            //跳转查看订单
            OrderDetailActivity.start(this@PaySuccessActivity, businessId)
            // Finishing after starting the order detail keeps this screen out of the back stack,
            // so pressing back from the detail does not return here.
            finish()
        }

    }

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))

        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            //返回按钮
            finish()
        }

        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.pay_success)
    }

    override fun getLayoutId(): Int = R.layout.activity_pay_success

    companion object {
        const val PAY_AMOUNT = "PAY_AMOUNT"
        const val BUSINESS_ID = "BUSINESS_ID"
        const val PAY_TYPE = "PAY_TYPE"

        /**
         * 跳转
         */
        fun start(context: Context?, payAmount: String, businessId: String, payType: Int = 1) {
            // A null context starts nothing; it returns before the intent is built.
            val intent = Intent(context ?: return, PaySuccessActivity::class.java).apply {
                putExtra(PAY_AMOUNT, payAmount)
                putExtra(BUSINESS_ID, businessId)
                // These keys match the ones initView reads; payType defaults to 1 when a caller
                // omits it.
                putExtra(PAY_TYPE, payType)
            }
            context.startActivity(intent)
        }
    }
}
