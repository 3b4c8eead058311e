/*
 * Runs the sign-up screen. On start it asks RegisterViewModel for a base64 image code and keeps
 * its key in imageCodeKey, which is later sent with the SMS code request and with the registration
 * request. Button listeners check the form fields before calling the view model. Observers then
 * react to its LiveData: they show the image, start the SMS resend countdown, hide the loading
 * dialog, or close the screen once registration succeeds. A QR scan can fill in the invite code
 * from a uid query parameter.
 */
package com.dalvorio.sctstore.ui.login.register

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.View
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.helper.CountDownHelper
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    // True while the password field shows plain text. It starts false, so the password is masked,
    // and btn_eyes flips it.
    private var eyesShow: Boolean = false
    private var viewModel: RegisterViewModel? = null
    // Key that goes with the image code currently shown. It stays empty until the first response
    // arrives, or when the response has no key. It is sent as codeKey so the typed image code can
    // be matched to the image.
    private var imageCodeKey: String = ""

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, RegisterActivity::class.java))
        }

        /**
         * The countdown runs for 1000 * 60 = 60,000 ms (one minute) after an SMS code is sent.
         */
        const val COUNT_DOWN_TIME_REGISTER: Long = 1000 * 60
        const val COUNT_DOWN_KEY_REGISTER: String = "REGISTER_COUNT_DOWN"
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23 (M), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()
        initViewModel()

        btn_get_image_code?.setOnClickListener {
            viewModel?.getImageCode(this)
        }

        btn_send_sms_code?.setOnClickListener {
            // Ignore taps while the countdown is running
            if (btn_send_sms_code?.text.toString() != getString(R.string.send_sms_code)) {
                return@setOnClickListener
            }

            val phoneStr = et_input_phone?.text?.trim().toString()
            if (phoneStr.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.input_phone_number))
                return@setOnClickListener
            }

            val code = et_input_image_code?.text?.trim().toString()
            if (code.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_image_code1))
                return@setOnClickListener
            }

            // This loading dialog stays up until the isComplete observer hides it.
            UiUtil.showLoading(this)
            val param: HashMap<String, String> = HashMap()
            param["mobile"] = et_input_phone?.text?.trim().toString()
            param["code"] = et_input_image_code?.text?.trim().toString()
            param["codeKey"] = imageCodeKey
            param["type"] = "1"
            viewModel?.getSmsCode(param, this)
        }

        btn_eyes?.setOnClickListener {
            eyesShow = !eyesShow
            et_input_pwd?.transformationMethod =
                if (eyesShow)
                    HideReturnsTransformationMethod.getInstance()
                else
                    PasswordTransformationMethod.getInstance()
            btn_eyes.isSelected = eyesShow
        }

        btn_scan?.setOnClickListener {
            // The scan result comes back through onActivityResult, not through this listener.
            val integrator = IntentIntegrator(this)
            integrator.setOrientationLocked(false)
            integrator.setBeepEnabled(false)
            integrator.setPrompt(getString(R.string.hint_scan))
            integrator.initiateScan()
        }

        // The checks run in order, and the first empty or invalid field shows its toast and stops.
        // The password is measured after trimming, so "12345 " becomes 5 characters and is
        // rejected.
        btn_register?.setOnClickListener {
            val phoneStr = et_input_phone?.text?.trim().toString()
            if (phoneStr.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.input_phone_number))
                return@setOnClickListener
            }

            val code = et_input_image_code?.text?.trim().toString()
            if (code.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_image_code1))
                return@setOnClickListener
            }

            val smsCode = et_input_sms_code?.text?.trim().toString()
            if (smsCode.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_sms_code1))
                return@setOnClickListener
            }

            val pwd = et_input_pwd?.text?.trim().toString()
            if (pwd.length < 6) {
                ToastUtil.showToast(App.appContext, getString(R.string.pwd_length_error))
                return@setOnClickListener
            }

            val inviteCode = et_input_invite_code?.text?.trim().toString()
            if (inviteCode.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_invite_code))
                return@setOnClickListener
            }

            UiUtil.showLoading(this)
            val map = HashMap<String, String>()
            map["account"] = et_input_phone?.text?.trim().toString()
            map["code"] = et_input_image_code?.text?.trim().toString()
            map["codeKey"] = imageCodeKey
            map["password"] = et_input_pwd?.text?.trim().toString()
            map["code"] = et_input_sms_code?.text?.trim().toString()
            map["refereeUid"] = et_input_invite_code?.text?.trim().toString()
            viewModel?.register(map, this)
        }
    }

    override fun initData() {
        super.initData()
        // Requests the first image code. The getImageCode call only runs if viewModel has been set
        // by initViewModel; while it is null the safe call does nothing. Tapping
        // btn_get_image_code fetches a fresh image later.
        UiUtil.showLoading(this)
        viewModel?.getImageCode(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)

        // Each response replaces imageCodeKey. If imgCode equals the view model's ERROR_IMAGE_CODE
        // marker, the button shows a refresh icon instead of decoding, so the user can tap to
        // retry.
        viewModel?.imageCodeData?.observe(this, Observer<ImageCodeData> { data ->
            imageCodeKey = data?.key ?: ""
            if (data?.imgCode != RegisterViewModel.ERROR_IMAGE_CODE) {
                val bitmapArray: ByteArray = Base64.decode(data?.imgCode, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                btn_get_image_code?.setImageBitmap(bitmap)
            } else {
                btn_get_image_code?.setImageResource(R.drawable.refresh)
            }
        })

        // Each emission starts a new one-minute countdown. onTick writes the remaining seconds as
        // the label, so 42 becomes "42 S". Because that label no longer matches send_sms_code, the
        // send listener ignores taps until onFinish puts the original text back.
        viewModel?.isSmsCodeSend?.observe(this, Observer<Boolean> {
            CountDownHelper(object : CountDownHelper.ICountDownListener {
                override fun onFinish() {
                    btn_send_sms_code?.text = getString(R.string.send_sms_code)
                }

                override fun onTick(secondUntilFinished: Long) {
                    val second = secondUntilFinished.toString() + " S"
                    btn_send_sms_code?.text = second
                }

            }, COUNT_DOWN_TIME_REGISTER, COUNT_DOWN_KEY_REGISTER
            ).startCountDown()
        })

        // Any emission here is treated as a successful registration and closes the screen.
        viewModel?.isRegister?.observe(this, Observer<Boolean> {
            finish()
        })

        // One shared hide for every request that showed loading, covering the image code, the SMS
        // code and registration.
        viewModel?.isComplete?.observe(this, Observer<Boolean> {
            UiUtil.hideLoading()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    private fun initToolbar() {
        // Closes the screen without registering.
        btn_toolbar_left?.setImageResource(R.drawable.close1)
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is null when the request code does not belong to the scanner, so other
        // activity results pass through untouched.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        result?.let {
            val content = it.contents
            // Empty scans and content that does not start with http (case ignored) are ignored.
            // For a link whose query has uid=123, the invite field gets "123". A link without uid
            // clears the field.
            if (!content.isNullOrEmpty()) {
                // A scanned link carries the inviter's uid as a query parameter
                if (content.startsWith("http", true)) {
                    val uri = Uri.parse(content)
                    val uid = uri.getQueryParameter("uid") ?: ""
                    et_input_invite_code?.setText(uid)
                }
            }
        }
    }
}
