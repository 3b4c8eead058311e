/*
 * Shows a members-only product detail screen: getLayoutId supplies its layout, and initView turns
 * the status bar icons dark on API 23 and up, then sets up the toolbar with a white background, a
 * back button that closes the screen and a fixed product-name title.
 */
package com.dalvorio.sctstore.ui.main.membersOnlyProductDetail

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity

/**
 * 项目名称：SctStore
 * 文件描述：会员专享商品详情
 */
class MembersOnlyProductDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_members_only_product_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        //状态栏使用深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // Assigning this one flag replaces any other system UI flags on the decor view; the
            // flag only exists from API 23, hence the version check.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        // Each lookup uses a safe call, so a layout without one of these ids skips that step
        // instead of crashing.
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))

        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            //返回按钮
            finish()
        }

        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.product_name)
    }


}
