/*
 * Shows one order's detail screen and lets the user confirm payment, report an abnormal receipt,
 * or record shipping details. The view model is created in initView, and until then every
 * viewModel?. call silently does nothing. Each action builds a string map keyed by orderId and
 * passes it, with the activity, to the view model. LiveData observers then switch the logistics
 * and payment groups by the returned status and send way. mSendWay keeps the send way from the
 * last detail so later observers can pick a layout without fetching again.
 */
package com.dalvorio.sctstore.ui.me.sendOrderDetail

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.bumptech.glide.Glide
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.selectLogisticsCompany.SelectLogisticsCompanyActivity
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_send_order_detail.*

class SendOrderDetailActivity : BaseActivity() {
    private var viewModel: SendOrderDetailViewModel? = null
    // Filled from the ORDER_ID extra that start puts on the intent, and sent as "orderId" in every
    // request map.
    private var orderId = ""
    // Stays -1 until the first detail arrives; a value of 1 hides the logistics group and send
    // button, and any other value shows them.
    private var mSendWay = -1
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag (dark icons) exists only from API 23, and it suits the white
        // toolbar set in initToolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        orderId = intent.getStringExtra(ORDER_ID)
        initToolbar()
        initViewModel()
        btn_select_logistics_company?.setOnClickListener {
            // The chosen company comes back through onActivityResult, which writes it into this
            // button's label.
            SelectLogisticsCompanyActivity.start(this@SendOrderDetailActivity)
        }
        btn_receipt_abnormal?.setOnClickListener {
            receiveAbnormal()
        }
        btn_confirm_receipt?.setOnClickListener {
            confirmReceiveMoney()
        }
        btn_confirm_send?.setOnClickListener {
            confirmSend()
        }
    }

    override fun initData() {
        super.initData()
        // The loader is hidden by the isComplete observer once the request finishes.
        UiUtil.showLoading(this)
        getSendOrderDetail()
    }

    private fun getSendOrderDetail() {
        viewModel?.getSendOrderDetail(hashMapOf<String, String>("orderId" to orderId), this)
    }

    private fun confirmReceiveMoney() {
        viewModel?.confirmReceiveMoney(hashMapOf<String, String>("orderId" to orderId), this)
    }

    private fun receiveAbnormal() {
        val inputAbnormal = et_input_abnormal?.text?.toString()?.trim()
        // A blank reason shows a toast and sends nothing; otherwise the trimmed text is sent under
        // the key "reason".
        if (inputAbnormal.toString().isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.reason))
            return
        }
        viewModel?.receiveAbnormal(hashMapOf<String, String>("orderId" to orderId, "reason" to
                et_input_abnormal?.text?.toString()?.trim().toString()), this)
    }

    private fun confirmSend() {
        // The company name is read back from the button label filled by onActivityResult. Company
        // and tracking number are checked in that order, and only the first blank one is reported.
        val logisticsCompany = btn_select_logistics_company?.text?.toString()?.trim()
        if (logisticsCompany.toString().isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.logistics_company))
            return
        }
        val logisticsNum = et_input_logistics_num?.text?.toString()?.trim()
        if (logisticsNum.toString().isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.logistics_num))
            return
        }
        // The company label goes under "name" and the typed tracking number under "orderNo".
        viewModel?.confirmSend(hashMapOf<String, String>("orderId" to orderId, "name" to btn_select_logistics_company?.text?.toString()?.trim().toString(),
                "orderNo" to et_input_logistics_num?.text?.toString()?.trim().toString()), this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(SendOrderDetailViewModel::class.java)
        viewModel?.sendOrderDetailData?.observe(this, Observer {
            it?.data?.run {
                // Only the first goods entry is displayed.
                Glide.with(this@SendOrderDetailActivity).load(this.goods.firstOrNull()?.icon).into(iv_product)
                tv_name?.text = this.goods.firstOrNull()?.name
                tv_price?.text = "¥${this.goods.firstOrNull()?.price?.toPlainString()}"
                tv_amount?.text = "x${this.goods.firstOrNull()?.num}"
                tv_user_name?.text = this.name
                tv_user_phone?.text = this.phone
                tv_user_address?.text = this.address
                mSendWay = this.sendWay
                // Status 0 waits for payment, so the payment group shows and logistics is hidden.
                // Status 1 shows the logistics inputs and send button unless sendWay is 1. Status
                // 2 fills in the stored company and tracking number and locks both. Any other
                // status leaves the views as they were.
                when (this.status) {
                    0 -> {
                        group_logistics.visibility = View.GONE
                        group_receiver_money.visibility = View.VISIBLE
                        btn_confirm_send?.visibility = View.GONE
                        btn_select_logistics_company?.isEnabled = true
                        et_input_logistics_num?.isEnabled = true
                    }
                    //待发货
                    1 -> {
                        group_logistics.visibility = if (this.sendWay == 1) View.GONE else View.VISIBLE
                        group_receiver_money.visibility = View.GONE
                        btn_confirm_send?.visibility = if (this.sendWay == 1) View.GONE else View.VISIBLE
                        btn_select_logistics_company?.isEnabled = true
                        et_input_logistics_num?.isEnabled = true
                    }
                    //已发货
                    //待收货
                    2 -> {
                        group_logistics.visibility = View.VISIBLE
                        group_receiver_money.visibility = View.GONE
                        btn_confirm_send?.visibility = View.GONE
                        btn_select_logistics_company?.text = this.kdName
                        et_input_logistics_num?.setText(this.kdOrderNo)
                        btn_select_logistics_company?.isEnabled = false
                        et_input_logistics_num?.isEnabled = false
                    }
                }
            }
        })
        viewModel?.isConfirmReceiveMoney?.observe(this, Observer {
            // After payment is confirmed, the layout switches locally to the status 1 layout,
            // using mSendWay from the last detail.
            group_logistics.visibility = if (mSendWay == 1) View.GONE else View.VISIBLE
            group_receiver_money.visibility = View.GONE
            btn_confirm_send?.visibility = if (mSendWay == 1) View.GONE else View.VISIBLE
        })
        viewModel?.isReceiveAbnormal?.observe(this, Observer {
            // Reporting an abnormal receipt closes the screen.
            finish()
        })
        viewModel?.isSend?.observe(this, Observer {
            ToastUtil.showToast(App.appContext, getString(R.string.success))
            group_receiver_money.visibility = View.GONE
            btn_confirm_send?.visibility = View.GONE
            // Reloading the detail brings status 2, which fills and disables the logistics fields.
            getSendOrderDetail()
        })
        viewModel?.isComplete()?.observe(this, Observer {
            // The emitted value is not read; any emission ends the loader.
            UiUtil.hideLoading()
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the picker's request code updates the label, so a cancelled
        // pick keeps the previous text.
        if (requestCode == SelectLogisticsCompanyActivity.REQUEST_TYPE_SELECT_LOGISTICS_COMPANY && resultCode == Activity.RESULT_OK) {
            btn_select_logistics_company?.text = data?.getStringExtra(SelectLogisticsCompanyActivity.RESULT_LOGISTICS_COMPANY_DATA)
        }
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.order_detail)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_send_order_detail
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?, orderId: String) {
            context?.startActivity(Intent(context, SendOrderDetailActivity::class.java).apply {
                putExtra(ORDER_ID, orderId)
            })
        }
    }
}
