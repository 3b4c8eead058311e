/*
 * Runs the sign-in screen: it loads a captcha image, validates the phone, password and captcha
 * fields, and submits them through LoginViewModel. LiveData observers registered in initViewModel
 * apply the results: they show the decoded captcha or a refresh icon, store the token and set the
 * push alias after login, and hide the loading indicator. Each request shown here is preceded by
 * UiUtil.showLoading and relies on an isComplete post to hide it. The isReLogin extra decides
 * whether a successful login opens MainActivity in a fresh task or just closes this screen.
 */
package com.dalvorio.sctstore.ui.login.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.login.findPassword.FindPasswordActivity
import com.dalvorio.sctstore.ui.login.findPassword.FindPasswordViewModel.Companion.ERROR_IMAGE_CODE
import com.dalvorio.sctstore.ui.login.register.ImageCodeData
import com.dalvorio.sctstore.ui.login.register.RegisterActivity
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Null until initViewModel runs; every call through ?. before that is silently skipped, so
    // initData's first captcha request depends on it already being set.
    private var viewModel: LoginViewModel? = null

    // Defaults to true, so a launch without the extra behaves like startReLogin and clears the
    // task after login.
    private var isReLogin = true

    // Key of the captcha currently shown, sent as codeKey alongside the typed code; reset to empty
    // when an update carries no key.
    private var imageCodeKey = ""

    override fun getLayoutId(): Int = R.layout.activity_login


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, hence the check; it makes the status
        // bar draw dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        isReLogin = intent.getBooleanExtra("isReLogin", true)

        initViewModel()

        btn_get_image_code?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Hidden again when the view model posts isComplete, on success or failure.
                UiUtil.showLoading(this@LoginActivity)
                viewModel?.getImageCode(this@LoginActivity)
            }
        })

        btn_find_pwd?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@LoginActivity, FindPasswordActivity::class.java))
            }
        })

        btn_register?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                RegisterActivity.start(this@LoginActivity)
            }
        })

        btn_login?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checks run in order phone, password, captcha, then password length; the first
                // failure shows its toast and returns, so nothing is sent.
                val phone = et_input_phone?.text?.trim()
                if (phone.toString().isEmpty()) {
                    ToastUtil.showToast(App.appContext, getString(R.string.hint_input_phone))
                    return
                }
                val pwd = et_input_pwd?.text?.trim()
                if (pwd.toString().isEmpty()) {
                    ToastUtil.showToast(App.appContext, getString(R.string.hint_input_pwd))
                    return
                }
                val imageCode = et_input_image_code?.text?.trim()
                if (imageCode.toString().isEmpty()) {
                    ToastUtil.showToast(App.appContext, getString(R.string.hint_input_image_code))
                    return
                }
                // Length is measured after trimming, e.g. " abc12 " trims to "abc12", length 5,
                // and is rejected.
                if (pwd.toString().length < 6) {
                    ToastUtil.showToast(App.appContext, getString(R.string.pwd_length_error))
                    return
                }

                UiUtil.showLoading(this@LoginActivity)
                val params: HashMap<String, String> = hashMapOf()
                params["account"] = phone.toString()
                params["password"] = pwd.toString()
                params["code"] = imageCode.toString()
                // Empty if the last captcha load carried no key or has not arrived yet; the
                // request is still sent.
                params["codeKey"] = imageCodeKey
                viewModel?.login(params, this@LoginActivity)
            }
        })

    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        viewModel?.getImageCode(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        viewModel?.imageCodeData?.observe(this, object : Observer<ImageCodeData> {
            override fun onChanged(data: ImageCodeData?) {
                // The key is stored before the sentinel check, so whatever key a failure value
                // carries is also sent as codeKey on the next login.
                imageCodeKey = data?.key ?: ""
                if (ERROR_IMAGE_CODE != data?.imgCode) {
                    // imgCode is treated as Base64 image bytes; BitmapFactory returns null for
                    // bytes it cannot decode, which leaves the button without an image.
                    val decode = Base64.decode(data?.imgCode, Base64.DEFAULT)
                    val decodeByte = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    btn_get_image_code?.setImageBitmap(decodeByte)
                } else {
                    btn_get_image_code?.setImageResource(R.drawable.refresh)
                }
            }
        })

        viewModel?.loginData?.observe(this, object : Observer<LoginData> {
            override fun onChanged(data: LoginData?) {
                // A missing token becomes an empty string, which is both kept in Constant.appToken
                // and written to preferences.
                Constant.appToken = data?.data?.token ?: ""
                SharedPreferencesUtil.saveStr(
                    App.appContext,
                    Constant.APP_TOKEN_CACHE_NAME,
                    Constant.APP_TOKEN_KEY,
                    Constant.appToken
                )
                // Push is resumed first if it was stopped, then the alias from the response is
                // bound with sequence number 0.
                if (JPushInterface.isPushStopped(App.appContext)) {
                    JPushInterface.resumePush(App.appContext)
                }
                val alias = data?.data?.alias
                JPushInterface.setAlias(this@LoginActivity, 0, alias)
                // Re-login clears the task and makes MainActivity its root; a plain login just
                // finishes and returns to the screen that opened it.
                if (isReLogin) {
                    val intent: Intent = Intent(this@LoginActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                } else {
                    finish()
                }
            }
        })

        // Hides loading for any posted value, true or not.
        viewModel?.isComplete?.observe(this, object : Observer<Boolean> {
            override fun onChanged(complete: Boolean?) {
                UiUtil.hideLoading()
            }
        })
    }

    companion object {
        fun startReLogin(context: Context?) {
            // A null context returns without starting anything.
            val intent = Intent(context ?: return, LoginActivity::class.java)
            intent.putExtra("isReLogin", true)
            // NEW_TASK with CLEAR_TASK discards every existing activity in the task, so the login
            // screen becomes the only one and Back cannot return to pages opened before.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

        fun startLogin(context: Context?) {
            val intent = Intent(context ?: return, LoginActivity::class.java)
            // No task flags: the caller stays underneath, and finish() after login returns to it.
            intent.putExtra("isReLogin", false)
            context.startActivity(intent)
        }
    }
}
