/*
 * Shows the screen for choosing how payouts are received, with buttons that open
 * BankCardListActivity, AliPayAccountActivity and WeChatAccountActivity. When a token is present,
 * initData shows a loading indicator and asks UserInfoViewModel for the user info. The observers
 * set up in initViewModel then show or hide the ali status label and hide the indicator on
 * completion. initViewModel must have run inside initView before initData, because viewModel
 * starts null and the request call would otherwise do nothing.
 */
package com.dalvorio.sctstore.ui.me.receiverWay

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.me.aliPayAccount.AliPayAccountActivity
import com.dalvorio.sctstore.ui.me.bankCardList.BankCardListActivity
import com.dalvorio.sctstore.ui.me.me.UserInfoData
import com.dalvorio.sctstore.ui.me.me.UserInfoViewModel
import com.dalvorio.sctstore.ui.me.weChatAccount.WeChatAccountActivity
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_receiver_way.*

class ReceiverWayActivity : BaseActivity() {

    private var viewModel: UserInfoViewModel? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag exists only from API 23. Assigning it replaces any other
        // systemUiVisibility flags rather than adding to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        initToolbar()
        initViewModel()
        btn_bank_account?.setOnClickListener {
            BankCardListActivity.start(this)
        }
        btn_ali_pay_account?.setOnClickListener {
            AliPayAccountActivity.start(this)
        }
        btn_we_chat_pay_account?.setOnClickListener {
            WeChatAccountActivity.start(this)
        }
    }

    override fun initData() {
        super.initData()
        // Without a token no request is sent and the loading indicator is never shown, so no hide
        // is needed.
        if (Constant.appToken.isNotEmpty()) {
            UiUtil.showLoading(this)
            getUserInfo()
        }
    }

    private fun getUserInfo() {
        viewModel?.getUserInfo(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // A null userData or data leaves the label as it was.
        viewModel?.getUserData()?.observe(this, object : Observer<UserInfoData> {
            override fun onChanged(userData: UserInfoData?) {
                userData?.data?.let {
                    // INVISIBLE keeps the label's layout space. For example, ali of null or ""
                    // hides it, and "abc" shows it.
                    tv_ali_pay_account_status?.visibility = if (it.ali.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                }
            }
        })
        // Any posted completion value hides the indicator, whether it is true or false.
        viewModel?.isComplete()?.observe(this, Observer<Boolean> { UiUtil.hideLoading() })
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.receipt_way)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receiver_way
    }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ReceiverWayActivity::class.java))
        }
    }
}
