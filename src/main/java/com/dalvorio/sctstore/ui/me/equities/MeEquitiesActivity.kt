/*
 * Screen that lists the entries returned by MeEquitiesViewModel in a pull-to-refresh list.
 * initData shows a loading indicator and requests the data. The view model's meEquitiesData
 * replaces the adapter's rows. Its isComplete signal hides the indicator, toggles the empty-state
 * text and ends any pull refresh. Pulling down repeats the same request, so each refresh reloads
 * the whole list.
 */
package com.dalvorio.sctstore.ui.me.equities

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_me_equities.*

class MeEquitiesActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    companion object {
        fun start(context: Context?) {
            // With a null context, the call returns without starting anything.
            val intent = Intent(context ?: return, MeEquitiesActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var viewModel: MeEquitiesViewModel? = null
    private var meEquitiesAdapter: MeEquitiesAdapter? = null
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
        // default status bar. The assignment replaces any other UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()
        // 初始化 ViewModel
        initViewModel()

        // Set data delegate
        rl_refresh?.setDelegate(this)
        // Set refresh view
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))

        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        meEquitiesAdapter = MeEquitiesAdapter()
        rv_list?.adapter = meEquitiesAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getMeYield()
    }

    private fun getMeYield() {
        // Sends an empty parameter map and the activity as lifecycle provider. Results come back
        // through the observers set in initViewModel.
        viewModel?.getMeYield(HashMap(), this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MeEquitiesViewModel::class.java)
        // A null value or a null data list leaves the current rows untouched; otherwise the whole
        // list is replaced rather than appended. meEquitiesAdapter is read only when a value
        // arrives, so a value delivered before it exists would be dropped.
        viewModel?.meEquitiesData?.observe(this, Observer {
            it?.let { dataBean ->
                dataBean.data?.let { body ->
                    meEquitiesAdapter?.refreshData(body)
                }
            }
        })
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
            // Zero rows, for example after an empty response, show the no-content text. INVISIBLE
            // keeps the text's layout space while rows exist.
            tv_no_content?.visibility =
                if ((meEquitiesAdapter?.itemCount ?: 0) > 0) View.INVISIBLE else View.VISIBLE
            rl_refresh?.endRefreshing()
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getMeYield()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return true
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.me_yield)
    }

    override fun getLayoutId(): Int = R.layout.activity_me_equities
}
