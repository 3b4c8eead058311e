/*
 * Shows the account stored in the user's ali field and lets the user replace it. initView sets up
 * the toolbar and both view models. initData then shows a loading indicator and asks
 * UserInfoViewModel for the user, whose ali value fills the input. The right toolbar button checks
 * the trimmed input and hands it to AliPayAccountViewModel. A successful save closes the screen,
 * and the isComplete() signal of either view model hides the loading indicator.
 */
package com.dalvorio.sctstore.ui.me.aliPayAccount

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.me.UserInfoViewModel
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_ali_pay_account.*
import java.util.HashMap

class AliPayAccountActivity:BaseActivity() {

    private var viewModel: AliPayAccountViewModel?=null
    private var userViewModel : UserInfoViewModel?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_ali_pay_account
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning this flag replaces any other system UI visibility flags. Dark status-bar
            // icons exist only from API 23 (M), hence the version check.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()   //初始化标题栏
        initViewModel()
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this@AliPayAccountActivity)
        // userViewModel is assigned only in initViewModel, so the safe call does nothing unless
        // that has already run.
        userViewModel?.getUserInfo(this@AliPayAccountActivity)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(AliPayAccountViewModel::class.java)
        // Any posted value closes the screen; the Boolean itself is never read.
        viewModel?.setAliPayAccountData?.observe(this, Observer {
            finish()
        })
        // Each view model posts to its own isComplete(), so one hideLoading observer per model
        // covers both the user fetch and the save request.
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })

        userViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userViewModel?.getUserData()?.observe(this, Observer {
            // A missing user payload or a null ali field leaves the input empty instead of showing
            // "null".
            et_input_ali_pay_account.setText(it?.data?.ali?:"")
        })
        userViewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    private fun initToolbar() {
       custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.ali_pay_account)
        btn_toolbar_right?.let {
            it.text = getString(R.string.save)
        }
        btn_toolbar_right?.setOnClickListener {
            val account = et_input_ali_pay_account?.text?.trim()
            // Because the text is trimmed first, whitespace-only input such as "   " becomes ""
            // and is rejected with a toast, and no request is sent.
            if(account.toString().isEmpty()){
                ToastUtil.showToast(App.appContext,getString(R.string.hint_input_ali_pay_account))
                return@setOnClickListener
            }
            // The indicator shown here is hidden by the isComplete() observer registered in
            // initViewModel.
            UiUtil.showLoading(this)
            val params = HashMap<String,String>()
            params["account"] = et_input_ali_pay_account?.text?.trim().toString()
            viewModel?.setAliPayAccount(params,this)
        }
    }

    companion object{
        /**
         * A null context opens nothing; it returns before the intent is built.
         */
        fun start(context: Context?){
            val intent = Intent(context ?: return,AliPayAccountActivity::class.java)
            context.startActivity(intent)
        }
    }
}
