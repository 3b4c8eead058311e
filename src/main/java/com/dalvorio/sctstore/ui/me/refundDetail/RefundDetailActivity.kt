/*
 * Shows one after-sale service record (a refund or a return) and offers the actions that fit its
 * current status. initView reads the record id from the launching intent, sets up the toolbar,
 * registers the view model observers and attaches the goods list adapter; initData then shows a
 * loading indicator and asks the view model for the record. When the record arrives, the observer
 * rewrites the status texts, the action button and the address and logistics groups, and sends the
 * goods to the adapter. The action methods send maps keyed by "dataId" to the view model. A set
 * result fetches the record again, a cancel result closes the screen, and a completion result
 * hides the loading indicator.
 */
package com.dalvorio.sctstore.ui.me.refundDetail

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.ui.me.selectLogisticsCompany.SelectLogisticsCompanyActivity
import com.dalvorio.sctstore.utils.UiUtil

class RefundDetailActivity : BaseActivity() {

    /**
     * Stays null until initViewModel runs; every use goes through a safe call, so a request made
     * earlier is silently dropped.
     */
    private var viewModel: RefundDetailViewModel? = null
    /**
     * The record id taken from the ORDER_ID extra; it is sent as "dataId" in every request this
     * screen makes.
     */
    private var serviceId: String = ""
    var refundDetailAdapter: RefundDetailAdapter? = null
    /**
     * Overwritten from each delivered record, as are the two ids below; until then they hold these
     * defaults.
     */
    var refundType = 1
    /**
     * Sent as "detailId" by cancelReturnSale.
     */
    var mOrderDetailId = ""
    /**
     * Sent as "detailId" by cancelRefund, and passed to OrderDetailActivity by the "modify apply"
     * buttons.
     */
    var mOrderId = ""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        serviceId = intent.getStringExtra(ORDER_ID)
        initToolbar()
        // Observers are registered here, but LiveData delivers only once the activity is started,
        // so the adapter created just below already exists when the first record arrives.
        initViewModel()
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        refundDetailAdapter = RefundDetailAdapter(this)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = refundDetailAdapter
    }

    override fun initData() {
        super.initData()
        // Hidden again by the isComplete observer once the view model reports completion.
        UiUtil.showLoading(this)
        getServiceOrderDetail()
    }


    /**
     * Sends only the record id; it is also called from the isSet observer, so the whole screen is
     * redrawn after logistics are submitted.
     */
    private fun getServiceOrderDetail() {
        val map = HashMap<String, String>()
        map["dataId"] = serviceId
        viewModel?.getServiceOrderDetail(map, this)
    }

    /**
     * 取消退款
     */
    fun cancelRefund() {
        // Uses mOrderId as "detailId", unlike cancelReturnSale, which uses mOrderDetailId; it is
        // reached from the status 1 button when the record type is 1.
        val map = HashMap<String, String>()
        map["dataId"] = serviceId
        map["detailId"] = mOrderId
        viewModel?.cancelRefund(map, this)
    }

    /**
     * 取消售后
     */
    fun cancelReturnSale() {
        val map = HashMap<String, String>()
        map["dataId"] = serviceId
        map["detailId"] = mOrderDetailId
        viewModel?.cancelReturnSale(map, this)
    }

    /**
     * 设置物流信息
     */
    fun setLogisticsMessage() {
        // Reads both values straight from the views, trimmed, so a number typed as " AB12 " is
        // sent as "AB12"; the submit listener checks that neither is empty before calling this.
        val map = HashMap<String, String>()
        map["dataId"] = serviceId
        map["kdName"] = "${findViewById<TextView>(R.id.btn_select_logistics_company)?.text?.trim()}"
        map["kdOrderNo"] = "${findViewById<EditText>(R.id.et_logistics_num)?.text?.trim()}"
        viewModel?.setLogisticsMessage(map, this)
    }


    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RefundDetailViewModel::class.java)
        // A null result or a record with null data is ignored; otherwise the record's fields are
        // copied into this activity, and the screen is drawn for its status.
        viewModel?.serviceOrderDetailData?.observe(this, Observer {
            it?.run {
                this.data?.run {
                    refundType = this.type
                    mOrderDetailId = "${this.orderDetailId}"
                    mOrderId = "${this.orderId}"
                    // Each branch sets the status texts and the visibility of the notice, the
                    // action button and both groups; a status outside 1 to 7 leaves those views as
                    // they were, while the common fields below are still filled.
                    when (this.status) {
                        1 -> {
                            findViewById<TextView>(R.id.tv_order_status)?.text = getString(R.string.please_wait_merchant_check)
                            // Type 1 picks the refund wording; any other type picks the return
                            // wording.
                            findViewById<TextView>(R.id.tv_status_content)?.text = getString(if (type == 1) R.string.refund_apply_and_wait else R.string.return_sale_apply_and_wait)
                            findViewById<TextView>(R.id.tv_operation_notice)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_operation_notice)?.text = getString(R.string.merchant_deal_in_time)
                            findViewById<TextView>(R.id.btn_operation)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_operation)?.setOnClickListener {
                                UiUtil.showLoading(this@RefundDetailActivity)
                                // The type is read when clicked from the record that set this
                                // listener, so a type 1 record cancels the refund and any other
                                // type cancels the return.
                                if (type == 1) this@RefundDetailActivity.cancelRefund() else this@RefundDetailActivity.cancelReturnSale()
                            }
                            findViewById<Group>(R.id.group_address)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_logistics)?.visibility = View.GONE
                        }
                        3 -> {
                            findViewById<TextView>(R.id.tv_order_status)?.text = getString(R.string.you_apply_not_pass)
                            findViewById<TextView>(R.id.tv_status_content)?.text = getString(R.string.sorry_merchant_reject_refund_apply)
                            findViewById<TextView>(R.id.tv_operation_notice)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_operation_notice)?.text = getString(R.string.apply_refund_again)
                            findViewById<TextView>(R.id.btn_operation)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_operation)?.text = getString(R.string.modify_apply)
                            findViewById<TextView>(R.id.btn_operation)?.setOnClickListener {
                                // Reopens the order detail for mOrderId so the rejected
                                // application can be changed.
                                OrderDetailActivity.start(this@RefundDetailActivity, mOrderId)
                            }
                            findViewById<Group>(R.id.group_address)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_logistics)?.visibility = View.GONE
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_order_status)?.text = getString(R.string.refund_success)
                            // The amount is formatted with toPlainString and inserted into the
                            // success message's format string.
                            findViewById<TextView>(R.id.tv_status_content)?.text = String.format(getString(R.string.refund_success_and_money), amount.toPlainString())
                            findViewById<TextView>(R.id.tv_operation_notice)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_operation_notice)?.text = getString(R.string.refund_pay_account)
                            findViewById<TextView>(R.id.btn_operation)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_address)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_logistics)?.visibility = View.GONE
                        }
                        4 -> {
                            findViewById<TextView>(R.id.tv_order_status)?.text = getString(R.string.refund_success)
                            findViewById<TextView>(R.id.tv_status_content)?.text = String.format(getString(R.string.merchant_receive_and_refund_money), amount.toPlainString())
                            findViewById<TextView>(R.id.tv_operation_notice)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_operation_notice)?.text = getString(R.string.apply_refund_again)
                            findViewById<TextView>(R.id.btn_operation)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_address)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_logistics)?.visibility = View.GONE
                        }
                        5 -> {
                            findViewById<TextView>(R.id.tv_order_status)?.text = getString(R.string.you_apply_not_pass)
                            findViewById<TextView>(R.id.tv_status_content)?.text = getString(R.string.sorry_merchant_reject_return_sale_apply)
                            findViewById<TextView>(R.id.tv_operation_notice)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_operation_notice)?.text = getString(R.string.apply_refund_again)
                            findViewById<TextView>(R.id.btn_operation)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_operation)?.text = getString(R.string.modify_apply)
                            findViewById<TextView>(R.id.btn_operation)?.setOnClickListener {
                                OrderDetailActivity.start(this@RefundDetailActivity, mOrderId)
                            }
                            findViewById<Group>(R.id.group_address)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_logistics)?.visibility = View.GONE
                        }
                        6 -> {
                            findViewById<TextView>(R.id.tv_order_status)?.text = getString(R.string.pass_and_send_product)
                            findViewById<TextView>(R.id.tv_status_content)?.text = getString(R.string.pass_and_send_product_soon)
                            findViewById<TextView>(R.id.tv_operation_notice)?.visibility = View.GONE
                            findViewById<TextView>(R.id.btn_operation)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_address)?.visibility = View.VISIBLE
                            // Merchant name and phone are joined by one space, for example "Shop
                            // 123456".
                            findViewById<TextView>(R.id.tv_user_name_and_phone)?.text = "$merchantName $merchantPhone"
                            findViewById<TextView>(R.id.tv_user_address)?.text = merchantAddress
                            findViewById<Group>(R.id.group_logistics)?.visibility = View.VISIBLE
                            // The picked company comes back through onActivityResult, which writes
                            // it into this button's text.
                            findViewById<TextView>(R.id.btn_select_logistics_company)?.setOnClickListener {
                                SelectLogisticsCompanyActivity.start(this@RefundDetailActivity)
                            }
                            findViewById<Button>(R.id.btn_submit)?.setOnClickListener {
                                // An empty company or number shows a toast and stops, so no
                                // request is sent and no loading indicator is shown.
                                if ("${findViewById<TextView>(R.id.btn_select_logistics_company)?.text?.trim()}".isEmpty()) {
                                    ToastUtil.showToast(this@RefundDetailActivity, getString(R.string.logistics_company))
                                    return@setOnClickListener
                                }
                                if ("${findViewById<EditText>(R.id.et_logistics_num)?.text?.trim()}".isEmpty()) {
                                    ToastUtil.showToast(this@RefundDetailActivity, getString(R.string.logistics_num))
                                    return@setOnClickListener
                                }
                                // The loading indicator stays until isComplete fires; a successful
                                // submit then triggers isSet, which fetches the record again.
                                UiUtil.showLoading(this@RefundDetailActivity)
                                this@RefundDetailActivity.setLogisticsMessage()
                            }
                        }
                        7 -> {
                            findViewById<TextView>(R.id.tv_order_status)?.text = getString(R.string.wait_merchant_receive_product)
                            findViewById<TextView>(R.id.tv_status_content)?.text = getString(R.string.send_product_and_wait_merchant_receive)
                            findViewById<TextView>(R.id.tv_operation_notice)?.visibility = View.GONE
                            findViewById<TextView>(R.id.btn_operation)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_address)?.visibility = View.GONE
                            findViewById<Group>(R.id.group_logistics)?.visibility = View.GONE
                        }
                    }

                    // These lines run for every status; the amount is shown after a "¥" prefix, so
                    // 12.50 is shown as "¥12.50".
                    findViewById<TextView>(R.id.tv_refund_sun)?.text = "\u00a5${amount.toPlainString()}"
                    refundDetailAdapter?.refreshData(goods)
                    findViewById<TextView>(R.id.tv_refund_reason)?.text = getString(R.string.refund_reason) + reason
                    findViewById<TextView>(R.id.tv_apply_time)?.text = getString(R.string.apply_time) + time
                    // Each label is joined directly to its value, and the refund number also gets
                    // a trailing space.
                    findViewById<TextView>(R.id.tv_refund_num)?.text = getString(R.string.refund_num) + orderNo + " "
                }
            }
        })

        // Any emission fetches the record again, without a new loading indicator.
        viewModel?.isSet?.observe(this, Observer {
            this.getServiceOrderDetail()
        })

        // Any emission closes the screen, whichever cancel call produced it.
        viewModel?.isCancel?.observe(this, Observer {
            finish()
        })

        // isComplete is a method that returns the LiveData; each emission hides the loading
        // indicator shown by initData or by an action button.
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result from the company picker with RESULT_OK is used; a cancelled pick keeps the
        // previous text, which setLogisticsMessage later reads back.
        if (requestCode == SelectLogisticsCompanyActivity.REQUEST_TYPE_SELECT_LOGISTICS_COMPANY && resultCode == Activity.RESULT_OK) {
            findViewById<TextView>(R.id.btn_select_logistics_company)?.text = data?.getStringExtra(SelectLogisticsCompanyActivity.RESULT_LOGISTICS_COMPANY_DATA)
        }
    }

    private fun initToolbar() {
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.refund_detail)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_refund_detail
    }


    companion object {
        /**
         * This key is shared by start and initView.
         */
        const val ORDER_ID = "ORDER_ID"
        /**
         * A null context launches nothing; it returns before the intent is built.
         */
        fun start(context: Context?, orderId: String) {
            val intent = Intent(context ?: return, RefundDetailActivity::class.java)
            intent.putExtra(ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }
}
