/*
 * Shows a fixed screen with a white toolbar in which both the back button and the save button
 * close the activity. Nothing is read from the starting intent and no state is kept, so start only
 * needs a non-null context.
 */
package com.dalvorio.sctstore.ui.me.weChatAccount

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import kotlinx.android.synthetic.main.activity_we_chat_account.*

class WeChatAccountActivity : BaseActivity() {
    companion object {
        fun start(context: Context?) {
            // A null context returns here before any intent is built, so nothing starts.
            val intent = Intent(context ?: return, WeChatAccountActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_we_chat_account

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Setting systemUiVisibility this way replaces all other flags, and the light status
            // bar flag exists only from API 23.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.we_chat_account)
        // There is nothing to enter on this screen, so save just closes it.
        btn_toolbar_right?.text = getString(R.string.save)
        btn_toolbar_right?.setOnClickListener {
            finish()
        }
    }
}
