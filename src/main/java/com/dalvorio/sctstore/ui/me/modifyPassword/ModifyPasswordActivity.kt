/*
 * Lets the user change their password with an old and a new password field, each with an eye
 * button that switches it between masked and plain text. A save button checks the trimmed inputs
 * and passes them to ModifyPasswordViewModel. initView sets up the toolbar and view model before
 * the click handlers, so the observers are in place before any request is sent. The loading
 * indicator shown on save is hidden when isComplete fires, and the screen closes when
 * isModifyPassword fires.
 */
package com.dalvorio.sctstore.ui.me.modifyPassword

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
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_modify_password.*

class ModifyPasswordActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            // A null context returns at once, so nothing is started.
            val starter = Intent(context ?: return, ModifyPasswordActivity::class.java)
            context.startActivity(starter)
        }
    }

    // Tracks whether each field currently shows plain text; both start false, which matches the
    // masked default.
    private var oldShow = false
    private var newShow = false

    private var viewModel: ModifyPasswordViewModel? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // The light status bar flag exists only from API 23, so older devices keep their
            // default status bar.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()

        // 旧密码显示隐藏状态切换
        btn_old_eyes?.setOnClickListener {
            // Flips the state and then picks the transformation, so each tap alternates between
            // masked and plain text.
            oldShow = !oldShow
            if (oldShow) {
                et_input_old_pwd?.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                et_input_old_pwd?.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // Mirrors the state onto the button's selected flag, so the button can reflect the
            // current mode.
            btn_old_eyes.isSelected = oldShow
        }

        // 新密码显示隐藏状态切换
        btn_new_eyes?.setOnClickListener {
            newShow = !newShow
            if (newShow) {
                et_input_new_pwd?.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                et_input_new_pwd?.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            btn_new_eyes.isSelected = newShow
        }

        btn_save?.setOnClickListener {
            // The checks run in order: old password empty, new password empty, then length. The
            // first failure shows a single toast and returns without sending anything.
            if (et_input_old_pwd?.text?.trim().toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_old_pwd))
                return@setOnClickListener
            }
            if (et_input_new_pwd?.text?.trim().toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.hint_input_new_pwd))
                return@setOnClickListener
            }


            // The limit is counted after trimming, so "12345 " trims to 5 characters and is
            // rejected.
            if (et_input_old_pwd?.text?.trim().toString().length < 6 || et_input_new_pwd?.text?.trim()
                    .toString().length < 6
            ) {
                ToastUtil.showToast(App.appContext, getString(R.string.pwd_length_error))
                return@setOnClickListener
            }

            // The indicator stays up until the view model posts isComplete.
            UiUtil.showLoading(this)

            val params = HashMap<String, String>()
            // Trimmed values are sent, so leading and trailing spaces never reach the server.
            params["oldPass"] = et_input_old_pwd?.text?.trim().toString()
            params["newPass"] = et_input_new_pwd?.text?.trim().toString()
            // 去请求接口更换密码
            viewModel?.modifyPassword(params, this)
        }

    }

    /**
     * 初始化 ViewModel
     */
    private fun initViewModel() {
        // Passing this scopes the view model to the activity.
        viewModel = ViewModelProviders.of(this).get(ModifyPasswordViewModel::class.java)

        // 密码更改返回
        viewModel?.isModifyPassword?.observe(this, Observer {
            // Any posted value closes the screen, because the value itself is not checked.
            finish()
        })

        viewModel?.isComplete?.observe (this, Observer {
            // Hides the loading indicator that the save handler showed.
            UiUtil.hideLoading()
        })
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(
            ContextCompat.getColor(
                App.appContext,
                R.color.colorWhite
            )
        )
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.modify_pwd)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_password
    }
}
