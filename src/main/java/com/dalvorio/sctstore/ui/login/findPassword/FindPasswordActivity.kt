/*
 * Runs a password-recovery screen that loads an image captcha on start, requests an SMS code for
 * the entered phone, then submits the phone, SMS code and new password. Click handlers check the
 * inputs, show a loading dialog and pass parameter maps to FindPasswordViewModel. Results come
 * back through LiveData observers, which set the captcha image and its key, start a countdown on
 * the SMS button, close the screen after a successful reset and hide the loading dialog. The SMS
 * request sends the key stored from the latest image response together with the typed captcha.
 */
package com.dalvorio.sctstore.ui.login.findPassword

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.View

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.helper.CountDownHelper
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_find_password.*

class FindPasswordActivity : BaseActivity() {

    companion object {

        fun start(context: Context?) {
            // If context is null, nothing is started.
            val intent = Intent(context ?: return, FindPasswordActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * These values go to CountDownHelper whenever an SMS code is sent; 60000 ms gives a
         * 60-second wait before the button can send again.
         */
        const val COUNT_DOWN_KEY_FIND_PASSWORD: String = "FIND_PASSWORD_COUNT_DOWN"
        const val COUNT_DOWN_TIME_FIND_PASSWORD: Long = 60000
    }

    private var viewModel: FindPasswordViewModel? = null
    // Holds the key from the latest image response. It is empty until the first response arrives,
    // or when a response has no key.
    private var imageCodeKey: String = ""
    //密码眼睛
    private var eyesShow: Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        //图形验证码监听
        btn_get_image_code?.setOnClickListener {
            viewModel?.getImageCode(this@FindPasswordActivity)
        }
        //短信验证码
        btn_send_sms_code?.setOnClickListener {
            val text = btn_send_sms_code?.text
            // The button label also acts as the state. While the countdown shows text such as "42
            // S", taps do nothing. Sending is possible again only after onFinish restores this
            // label.
            if (text.toString() == getString(R.string.send_sms_code)) {
                val phone = et_input_phone?.text?.trim()
                // The value is trimmed first, so input made only of spaces counts as empty.
                if (phone.toString().isEmpty()) {
                    ToastUtil.showToast(App.appContext, getString(R.string.hint_input_phone1))
                    return@setOnClickListener
                }
                val imageCode = et_input_image_code?.text?.trim()
                if (imageCode.toString().isEmpty()) {
                    ToastUtil.showToast(App.appContext, getString(R.string.hint_input_image_code1))
                    return@setOnClickListener
                }
                UiUtil.showLoading(this@FindPasswordActivity)
                val params = HashMap<String, String>()
                params["mobile"] = phone.toString()
                params["code"] = imageCode.toString()
                params["codeKey"] = imageCodeKey
                params["type"] = "2"
                viewModel?.getSmsCode(params, this@FindPasswordActivity)
            }
        }
        //密码眼睛
        btn_eyes?.setOnClickListener {
            eyesShow = !eyesShow
            // HideReturnsTransformationMethod shows the password as plain text. Each tap switches
            // between plain and masked text and keeps the eye icon's selected state in step.
            et_input_pwd?.transformationMethod = if (eyesShow) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            btn_eyes.isSelected = eyesShow
        }
        //找回密码
        btn_find_pwd?.setOnClickListener {
            val phone = et_input_phone?.text?.trim()
            if (phone.toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_phone1))
                return@setOnClickListener
            }
            val imageCode = et_input_image_code?.text?.trim()
            if (imageCode.toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_image_code1))
                return@setOnClickListener
            }
            val smsCode = et_input_sms_code?.text?.trim()
            if (smsCode.toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_sms_code))
                return@setOnClickListener
            }
            val pwd = et_input_pwd?.text?.trim()
            if (pwd.toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_set_new_pwd))
                return@setOnClickListener
            }
            // The length is checked after trimming. For example, " abc12 " becomes "abc12", which
            // is 5 characters and is rejected.
            if (pwd.toString().length < 6) {
                ToastUtil.showToast(App.appContext, getString(R.string.pwd_length_error))
                return@setOnClickListener
            }
            UiUtil.showLoading(this@FindPasswordActivity)
            val params = HashMap<String, String>()
            params["account"] = phone.toString()
            params["code"] = smsCode.toString()
            // The trimmed password is what gets submitted, so leading and trailing spaces are
            // dropped.
            params["password"] = pwd.toString()
            viewModel?.findPassword(params, this@FindPasswordActivity)
        }
    }

    override fun initData() {
        super.initData()
        // The loading dialog opened here, like the ones opened by the click handlers, is closed
        // only by the isComplete observer.
        UiUtil.showLoading(this@FindPasswordActivity)
        viewModel?.getImageCode(this@FindPasswordActivity)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(FindPasswordViewModel::class.java)
        viewModel?.imageCodeData?.observe(this, Observer {
            // The key is stored even when the image fetch failed.
            imageCodeKey = it?.key ?: ""
            // ERROR_IMAGE_CODE marks a failed image fetch; the button then shows a
            // refresh icon so a tap can request a new image.
            if (FindPasswordViewModel.ERROR_IMAGE_CODE != it?.imgCode) {
                // imgCode holds the image as Base64 text, which is decoded into bytes and then
                // into a bitmap.
                val image = Base64.decode(it?.imgCode, Base64.DEFAULT)
                val decodeByteArray = BitmapFactory.decodeByteArray(image, 0, image.size)
                btn_get_image_code?.setImageBitmap(decodeByteArray)
            } else {
                btn_get_image_code?.setImageResource(R.drawable.refresh)
            }
        })
        viewModel?.isSmsCodeSend?.observe(this, Observer {
            // A new CountDownHelper is built and started each time isSmsCodeSend emits a value,
            // whatever that value is.
            CountDownHelper(object : CountDownHelper.ICountDownListener {
                override fun onTick(secondUntilFinished: Long) {
                    // secondUntilFinished is shown with an "S" suffix, for example "59 S".
                    btn_send_sms_code?.text = "$secondUntilFinished S"
                }

                override fun onFinish() {
                    btn_send_sms_code?.text = getString(R.string.send_sms_code)
                }

            }, COUNT_DOWN_TIME_FIND_PASSWORD, COUNT_DOWN_KEY_FIND_PASSWORD).startCountDown()
        })
        // Any emission closes the screen, whatever value it carries.
        viewModel?.isFindPassword?.observe(this, Observer {
            finish()
        })
        // This observer is the one place that hides the loading dialog.
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    private fun initToolbar() {
        // The toolbar is set to white, which matches the light status bar icons chosen in
        // initView.
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        //返回监听
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.forget_password)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_find_password
    }


}
