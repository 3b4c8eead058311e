/*
 * Builds the settings screen: a white toolbar whose back button closes the screen, four buttons
 * that each open another screen, and a logout button that first asks for confirmation. Confirming
 * calls SettingViewModel.logout, clears the app token from memory and preferences, stops push if
 * it is running, opens the login screen and closes the dialog. The logout request runs through
 * viewModel?., so it is sent only once initView has called initViewModel.
 */
package com.dalvorio.sctstore.ui.me.setting

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.me.bindingPhone.BindingPhoneActivity
import com.dalvorio.sctstore.ui.me.modifyPassword.ModifyPasswordActivity
import com.dalvorio.sctstore.ui.me.payPassword.PayPasswordActivity
import com.dalvorio.sctstore.ui.me.receiverWay.ReceiverWayActivity
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import com.dalvorio.sctstore.widgits.ToastDialog
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    // Stays null until initViewModel runs, and a logout confirmed before then sends no request.
    private var viewModel: SettingViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light-status-bar flag exists only from API 23, and it darkens the status bar icons
        // to match the white toolbar. Assigning the flag replaces any visibility flags set
        // earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        initToolbar()
        initViewModel()

        // With ?. a button missing from the layout gets no listener and causes no crash.
        btn_receipt_way?.setOnClickListener {
            ReceiverWayActivity.start(this)
        }

        btn_modify_pwd?.setOnClickListener {
            ModifyPasswordActivity.start(this)
        }

        btn_pay_pwd?.setOnClickListener {
            PayPasswordActivity.start(this)
        }

        btn_binding_phone?.setOnClickListener {
            BindingPhoneActivity.start(this)
        }

        //退出登录
        btn_logout?.setOnClickListener {
            showSureLogoutDialog()
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
    }

    // The dialog's texts are passed in order: the logout question, the cancel label and the
    // confirm label.
    private fun showSureLogoutDialog() {
        val toastDialog = ToastDialog(
            this,
            getString(R.string.sure_logout),
            getString(R.string.cancel),
            getString(R.string.confirm), object : ToastDialog.OnClickListener {
                // The logout request is built first, while it still carries the token it ends;
                // then the in-memory token and the cached "appTokenCacheName" preferences are
                // cleared.
                override fun onDoClick(toastDialog: ToastDialog) {
                    //logout
                    viewModel?.logout(this@SettingActivity)
                    //重置app Token
                    Constant.appToken = ""
                    SharedPreferencesUtil.clear(App.appContext, Constant.APP_TOKEN_CACHE_NAME)

                    //停止推送
                    if (!JPushInterface.isPushStopped(App.appContext)) {
                        JPushInterface.stopPush(App.appContext)
                    }

                    // The login screen opens only after the token is cleared and push is stopped.
                    LoginActivity.startReLogin(this@SettingActivity)
                    toastDialog.dismiss()
                }

                override fun onCancelClick(toastDialog: ToastDialog) {
                    toastDialog.dismiss()
                }
            })
        toastDialog.show()
    }

    // The white background pairs with the light status bar set in initView.
    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(
            ContextCompat.getColor(
                App.appContext,
                R.color.colorWhite
            )
        )
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.setting)
    }

    companion object {

        /**
         * A null context makes this a no-op, because it returns before the intent is built.
         */
        fun start(context: Context?) {
            // After the elvis return, context is smart-cast to non-null for startActivity.
            val intent = Intent(context ?: return, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
