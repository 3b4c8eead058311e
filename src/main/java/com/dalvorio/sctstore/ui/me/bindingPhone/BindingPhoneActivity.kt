/*
 * Runs the screen for binding a new phone number to the account, using an image captcha, an SMS
 * code and the pay password. initView wires the buttons and the view-model observers, and initData
 * then shows a loading dialog and asks for the captcha and the user info. A captcha response
 * stores its key and draws the image. Sending an SMS uses the typed captcha, that key and the
 * phone from the user info, and a successful send starts a countdown on the button. Confirming
 * checks four fields, sends the bind request and closes the screen once binding succeeds.
 */
package com.dalvorio.sctstore.ui.me.bindingPhone

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.view.View

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.helper.CountDownHelper
import com.dalvorio.sctstore.ui.me.me.UserInfoData
import com.dalvorio.sctstore.ui.me.me.UserInfoViewModel
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_binding_phone.*

class BindingPhoneActivity : BaseActivity() {


    private var viewModel: BindingPhoneViewModel? = null
    private var userViewModel: UserInfoViewModel? = null
    // Holds the key from the latest captcha response, and each new response replaces it. It goes
    // out as codeKey with the SMS request, and it is empty before the first response or when that
    // response has no key.
    private var imageCodeKey: String = ""
    // Stays null until the user-info observer delivers, and the SMS button does nothing while it
    // is null.
    private var userData: UserInfoData? = null

    @SuppressLint("CheckResult")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag exists only from API 23. The plain assignment also replaces
        // any visibility flags that were already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        //初始化标题栏
        initToolbar()

        initViewModel()
        //获取图形验证码
        btn_get_image_code?.setOnClickListener {
            // Asks for a fresh captcha, and its observer then replaces both the stored key and the
            // shown image.
            viewModel?.getImageCode(this)
        }

        //发送短信验证码
        btn_send_sms_code?.setOnClickListener {
            //若是发送验证码，则进行网络访问
            if (btn_send_sms_code?.text.toString() == getString(R.string.send_sms_code)) {
                // The button text matches the send label only while no countdown is running.
                // During the countdown it reads something like "45 S", so taps are ignored.
                val imageCode = et_input_image_code?.text?.trim().toString()

                //先验证图形验证码是否为空
                if (imageCode.isEmpty()) {
                    ToastUtil.showToast(App.appContext, getString(R.string.hint_input_image_code1))
                    return@setOnClickListener
                }

                // The SMS code goes to the account's current phone from the fetched user info, not
                // to the number typed in et_input_phone. Until getUserInfo has delivered, the tap
                // sends nothing.
                val mobile = userData?.data?.phone ?: return@setOnClickListener

                //显示加载框
                UiUtil.showLoading(this@BindingPhoneActivity)

                //请求参数
                val params = HashMap<String, String>()
                params["mobile"] = mobile
                params["code"] = imageCode
                params["codeKey"] = imageCodeKey
                params["type"] = "4"

                // A successful send emits isSmsCodeSend, which starts the countdown, and the
                // completion observer hides the loading dialog.
                viewModel?.getSmsCode(params, this)
            }
        }

        //确认绑定
        btn_confirm_binding?.setOnClickListener {
            // The checks run in order and stop at the first empty field, so the user sees only one
            // hint per tap. The image code is required here even though the bind request below
            // does not carry it.
            val imageCode = et_input_image_code?.text?.trim().toString()
            //验证
            //先验证图形验证码是否为空
            if (imageCode.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_image_code1))
                return@setOnClickListener
            }

            val newPhone = et_input_phone?.text?.trim().toString()
            //验证绑定的手机是否为空
            if (newPhone.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_binding_phone))
                return@setOnClickListener
            }

            //验证码是否为空
            val newCode = et_input_sms_code?.text?.trim().toString()
            if (newCode.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_sms_code))
                return@setOnClickListener
            }

            //支付密码是否为空
            val payPwd = et_input_pay_password?.text?.trim().toString()
            if (payPwd.isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_pay_password))
                return@setOnClickListener
            }

            //显示加载框
            UiUtil.showLoading(this@BindingPhoneActivity)


            //真正执行绑定操作
            val params = HashMap<String, String>()
            // These values are read from the views again, so they are the same trimmed text that
            // was just checked.
            params["newPhone"] = et_input_phone?.text?.trim().toString()
            params["newCode"] = et_input_sms_code?.text?.trim().toString()
            params["payPwd"] = et_input_pay_password?.text?.trim().toString()

            // A successful bind emits isBindingPhone, and that observer finishes the activity.
            viewModel?.bindingPhone(params, this)

        }


    }

    // One loading dialog covers two requests, and whichever view model reports completion first
    // hides it, even if the other request is still running.
    override fun initData() {
        super.initData()
        //显示加载框
        UiUtil.showLoading(this@BindingPhoneActivity)

        //初始化加载图形验证码
        viewModel?.getImageCode(this)

        //获取用户信息
        userViewModel?.getUserInfo(this)

    }

    private fun initViewModel() {
        // A view model obtained through ViewModelProviders.of(this) is scoped to this activity and
        // survives configuration changes, so the observers below attach again to the same
        // LiveData.
        viewModel = ViewModelProviders.of(this).get(BindingPhoneViewModel::class.java)

        /**
         * 获取图形验证码
         */
        viewModel?.imageCodeData?.observe(this, Observer {
            imageCodeKey = it?.key ?: "";
            // A value equal to ERROR_IMAGE_CODE marks a failed fetch. The refresh icon is shown
            // instead, and tapping it requests the captcha again.
            if (BindingPhoneViewModel.ERROR_IMAGE_CODE != it?.imgCode) {
                // The captcha arrives as a Base64 string, which is decoded to bytes and then to a
                // bitmap.
                val encodeByte = Base64.decode(it?.imgCode, Base64.DEFAULT);
                val bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
                btn_get_image_code?.setImageBitmap(bitmap)
            } else {
                btn_get_image_code?.setImageResource(R.drawable.refresh)
            }
        })

        /**
         * 短信验证码发送成功
         */
        viewModel?.isSmsCodeSend?.observe(this, Observer {
            // Each successful send builds a new helper with the shared key and a length of 60000.
            // The ticks relabel the button, and finishing restores the send label so the check in
            // the SMS click handler passes again.
            CountDownHelper(object : CountDownHelper.ICountDownListener {
                override fun onFinish() {
                    btn_send_sms_code?.text = getString(R.string.send_sms_code)
                }

                override fun onTick(secondUntilFinished: Long) {
                    btn_send_sms_code?.text = "${secondUntilFinished} S"
                }

            }, COUNT_DOWN_TIME_BIND_PHONE, COUNT_DOWN_KEY_BIND_PHONE).startCountDown()
        })

        /**
         * 绑定手机成功，关闭当前页面
         */
        viewModel?.isBindingPhone?.observe(this, Observer {
            finish()
        })

        /**
         * 网络请求完成，隐藏加载框
         */
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })



        //用户信息
        userViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userViewModel?.getUserData()?.observe(this, Observer {
            // Keeps the latest user info, because its phone is where the SMS code is sent.
            userData = it
        })
        userViewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    /**
     * 初始化标题栏
     */
    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))

        //回退
        btn_toolbar_left?.setOnClickListener {
            finish()
        }

        //标题
        tv_toolbar_title?.text = getString(R.string.binding_phone)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_binding_phone
    }


    companion object {
        const val COUNT_DOWN_KEY_BIND_PHONE = "COUNT_DOWN_KEY_BIND_PHONE"
        /**
         * 60L * 1000 gives 60000, the length handed to CountDownHelper.
         */
        const val COUNT_DOWN_TIME_BIND_PHONE = 60L * 1000

        /**
         * A null context creates no activity; it returns before the intent is built.
         */
        fun start(context: Context?) {
            val intent = Intent(context ?: return, BindingPhoneActivity::class.java)
            context.startActivity(intent)
        }
    }

}
