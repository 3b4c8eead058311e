/*
 * Sets a six-digit payment password after the user verifies with an SMS code. On startup it loads
 * the user profile through UserInfoViewModel to get the phone number. The send-code button later
 * submits that number through PayPwdViewModel, which also sends the code and new password.
 * LiveData observers carry the results back: a sent code starts a 60-second countdown on the
 * button, a completed request hides the loading dialog, and a successful change closes the screen.
 * initData needs initView to run first, because until then userViewModel is null and the profile
 * request silently does nothing.
 */
package com.dalvorio.sctstore.ui.me.payPassword

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.helper.CountDownHelper
import com.dalvorio.sctstore.ui.me.me.UserInfoViewModel
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_pay_password.*

class PayPasswordActivity : BaseActivity() {

    companion object {

        /**
         * The resend lockout in milliseconds, so 60000 is 60 seconds of countdown after each sent
         * code.
         */
        const val COUNT_DOWN_TIME_PAY_PWD = 60000L
        const val COUNT_DOWN_KEY_PAY_PWD = "PAY_PWD_COUNT_DOWN"

        /**
         * When context is null the elvis return exits before any Intent is built, so nothing
         * starts.
         */
        fun start(context: Context?) {
            Intent(context ?: return, PayPasswordActivity::class.java).run {
                context.startActivity(this)
            }
        }
    }

    private var viewModel: PayPwdViewModel? = null
    private var userViewModel: UserInfoViewModel? = null
    // True while the password field shows plain text. It starts false, so the field starts masked.
    private var eyesShow: Boolean = false
    // Stays empty until the profile arrives, and a code requested before then is sent with an
    // empty mobile.
    private var phone = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light-status-bar flag needs API 23. Assigning it replaces any other
        // systemUiVisibility flags that were set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.run {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        initToolbar()
        initViewModel()
        btn_send_sms_code?.setOnClickListener {
            // Only request a new code when no countdown is running
            btn_send_sms_code?.run {
                // The button label also holds the countdown state. During a countdown it reads,
                // for example, "42 S", so this check fails and taps are ignored until onFinish
                // restores the label.
                if (text.toString() == getString(R.string.send_sms_code)) {
                    UiUtil.showLoading(this@PayPasswordActivity)
                    val params = HashMap<String, String>()
                    params["mobile"] = phone
                    params["type"] = "3"
                    viewModel?.getSmsCode(params, this@PayPasswordActivity)
                }
            }
        }
        btn_eyes?.setOnClickListener {
            eyesShow = !eyesShow
            // HideReturns shows the typed characters and PasswordTransformation masks them. The
            // button's selected state mirrors the choice.
            et_input_pwd?.transformationMethod = if (eyesShow) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            btn_eyes.isSelected = eyesShow
        }
        btn_save?.setOnClickListener {
            // The code is checked after trimming, so whitespace alone counts as empty.
            if (et_input_sms_code?.text?.trim().toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_sms_code))
                return@setOnClickListener
            }
            // The length is counted after trimming. For example, " 123456 " passes as six
            // characters, while "12345" is rejected.
            if (et_input_pwd?.text?.trim().toString().isEmpty() || et_input_pwd?.text?.trim().toString().length != 6) {
                ToastUtil.showToast(App.appContext, getString(R.string.set_pay_password))
                return@setOnClickListener
            }
            UiUtil.showLoading(this)
            val params = HashMap<String, String>()
            params["securityCode"] = et_input_sms_code?.text?.trim().toString()
            params["payPwd"] = et_input_pwd?.text?.trim().toString()
            viewModel?.modifyPassword(params, this)
        }
    }

    override fun initData() {
        super.initData()
        // The loading dialog is dismissed by the userViewModel isComplete observer.
        UiUtil.showLoading(this)
        userViewModel?.getUserInfo(this)
    }

    private fun initViewModel() {

        viewModel = ViewModelProviders.of(this).get(PayPwdViewModel::class.java)
        // Any emission, whatever its value, builds a new CountDownHelper and starts it.
        viewModel?.isSmsCodeSend?.observe(this, Observer {
            CountDownHelper(
                    object : CountDownHelper.ICountDownListener {
                        override fun onTick(secondUntilFinished: Long) {
                            btn_send_sms_code?.run {
                                // A tick of 42 shows "42 S".
                                text = "$secondUntilFinished S"
                            }
                        }

                        override fun onFinish() {
                            btn_send_sms_code?.run {
                                // Restoring this exact label lets the send-code click check pass
                                // again.
                                text = getString(R.string.send_sms_code)
                            }
                        }

                    },
                    COUNT_DOWN_TIME_PAY_PWD,
                    COUNT_DOWN_KEY_PAY_PWD
            ).startCountDown()
        })
        viewModel?.isComplete?.observe(this, Observer {
            // isComplete is shared by both PayPwdViewModel requests, so either one finishing hides
            // the dialog.
            UiUtil.hideLoading()
        })
        viewModel?.isModifyPassword?.observe(this, Observer {
            // Only a successful password request posts here.
            finish()
        })

        userViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userViewModel?.getUserData()?.observe(this, Observer {
            // A missing profile or phone falls back to an empty string.
            phone = it?.data?.phone ?: ""
        })
        userViewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext,R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.pay_password)
    }

}
