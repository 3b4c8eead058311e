/*
 * Lets the user pick between radio options and then opens the members-only product screen. On the
 * next tap, the checked state of two radio buttons becomes two numbers written to shared fields on
 * Constant rather than to intent extras, so those fields must be set before
 * MembersOnlyProductActivity.start runs.
 */
package com.dalvorio.sctstore.ui.me.upAgency

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.main.membersOnlyProduct.MembersOnlyProductActivity
import kotlinx.android.synthetic.main.activity_up_agency.*

class UpAgencyActivity : BaseActivity() {
    companion object {
        /**
         * A null context starts nothing, because it returns before the intent is built.
         */
        fun start(context: Context?) {
            val intent = Intent(context ?: return, UpAgencyActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_up_agency

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag exists only from API 23 (M), which is why it is behind the
            // version check.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()

        btn_next?.setOnClickListener {
            // rb_entrust checked gives 1; unchecked, or absent so the check yields null, gives 2.
            // The next line maps rb_normal_agency to 2 or 3 the same way.
            Constant.sendWay = if (rb_entrust?.isChecked == true) 1 else 2
            Constant.level = if (rb_normal_agency?.isChecked == true) 2 else 3
            MembersOnlyProductActivity.start(this)
        }
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.upgrade_agent)
    }


}
