/*
 * Shows the user's integral balance above a short preview of their integral records, with a
 * toolbar button that opens the full record list. initViewModel wires two view models:
 * MeIntegralViewModel fills the balance text, and IntegralDetailViewModel feeds the preview
 * adapter. initData then shows the loading dialog and fires both requests. The dialog is hidden
 * when the balance request signals completion, whatever state the preview request is in.
 */
package com.dalvorio.sctstore.ui.me.integral

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.integralDetail.IntegralDetailActivity
import com.dalvorio.sctstore.ui.me.integralDetail.IntegralDetailAdapter
import com.dalvorio.sctstore.ui.me.integralDetail.IntegralDetailViewModel
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_me_integral.*

import java.util.HashMap

class MeIntegralActivity : BaseActivity() {

    private var viewModel: MeIntegralViewModel? = null
    private var integralDetailViewModel: IntegralDetailViewModel? = null
    private var integralDetailAdapter: IntegralDetailAdapter? = null

    private fun getMeIntegral() {
        viewModel?.getMeIntegral(this)
    }

    private fun getIntegralDetail() {
        // Always asks for page 1 with 6 rows, so this screen shows only the first records; paging
        // happens in IntegralDetailActivity.
        val map = HashMap<String, String>().apply {
            put("pageNo", 1.toString())
            put("pageSize", 6.toString())
        }
        integralDetailViewModel?.getIntegralDetail(map, this)
    }


    override fun getLayoutId(): Int = R.layout.activity_me_integral

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Dark status-bar icons need API 23 or later; older devices keep the default icons over
        // the white toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        // The view models must exist before initData runs, because the request helpers call them
        // through ?. and would send nothing while they are null.
        initViewModel()
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        integralDetailAdapter = IntegralDetailAdapter()
        rv_list?.adapter = integralDetailAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getMeIntegral()
        getIntegralDetail()
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MeIntegralViewModel::class.java)
        viewModel?.meIntegralData?.observe(this, Observer {
            tv_integral?.text = it?.data.toString()
        })
        // Only the balance request's completion hides the loading dialog, so the preview rows may
        // arrive after it is gone.
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })


        integralDetailViewModel = ViewModelProviders.of(this).get(IntegralDetailViewModel::class.java)
        integralDetailViewModel?.integralDetailData?.observe(this, Observer {
            // A null response or null data leaves the preview as it was.
            it?.let {
                it.data?.let {
                    // refreshData replaces the list, so a repeated load never duplicates rows.
                    integralDetailAdapter?.refreshData(it)
                }
            }
        })
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.me_integral)
        btn_toolbar_right?.text = getString(R.string.detail)
        btn_toolbar_right?.setOnClickListener {
            IntegralDetailActivity.start(this)
        }
    }


    companion object {
        fun start(context: Context?) {
            // A null context returns early and no screen is started.
            val intent = Intent(context ?: return, MeIntegralActivity::class.java)
            context.startActivity(intent)
        }
    }
}
