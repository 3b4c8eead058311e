/*
 * Shows a static about-us screen whose introduction text scrolls inside its own TextView. initView
 * sets dark status bar text on Android 6.0 and up, then sets up the toolbar and the scrolling
 * text. The toolbar gets a white background, the about-us title and a back button that finishes
 * the activity. The companion start method opens the screen from any context.
 */
package com.dalvorio.sctstore.ui.me.aboutUs

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity

class AboutUsActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //Android 6.0 设置状态栏文字为深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        val tvText = findViewById<TextView>(R.id.tv_company_introduction)
        // Without a movement method a TextView clips long text instead of letting the user scroll
        // it.
        tvText?.movementMethod = ScrollingMovementMethod.getInstance()
    }

    companion object {
        fun start(context: Context?) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, AboutUsActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun initToolbar() {
        // Each view lookup is followed by a null-safe call, so a layout without the custom toolbar
        // skips that step instead of crashing.
        val customToolbar = findViewById<View>(R.id.custom_toolbar)
        customToolbar?.setBackgroundColor(
            ContextCompat.getColor(
                App.appContext,
                R.color.colorWhite
            )
        )
        val leftBtn = findViewById<ImageButton>(R.id.btn_toolbar_left)
        leftBtn?.setOnClickListener {
            finish()
        }
        val toolbarTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        toolbarTitle?.text = getString(R.string.about_us)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }
}
