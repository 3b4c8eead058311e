/*
 * Shows the user's equity totals and a list of users, and reloads them on pull-to-refresh.
 * initView sets up the status bar, toolbar, view model observers, refresh layout and list adapter,
 * and initData then requests the data. Results flow from the view model's equitiesListData into
 * the three total labels and the adapter. Its isComplete signal hides the loading indicator,
 * toggles the empty view and stops the refresh animation.
 */
package com.dalvorio.sctstore.ui.me.equitiesList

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
import kotlinx.android.synthetic.main.activity_equities_list.*

class EquitiesListActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    override fun getLayoutId(): Int {
        return R.layout.activity_equities_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag exists only from API 23, hence the version check.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()

        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))

        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        meEquitiesListAdapter = MeEquitiesListAdapter()
        rv_list?.adapter = meEquitiesListAdapter

    }

    private var meEquitiesListAdapter: MeEquitiesListAdapter? = null

    override fun initData() {
        super.initData()
        getEquitiesList()
    }

    private fun getEquitiesList() {
        // Sends an empty parameter map; if initViewModel has not yet run, the safe call makes this
        // a silent no-op.
        viewModel?.getEquitiesList(hashMapOf(), this)
    }

    private var viewModel: EquitiesListViewModel? = null

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(EquitiesListViewModel::class.java)
        viewModel?.equitiesListData?.observe(this, Observer {
            it?.data?.let {
                // Totals use toPlainString so a value such as 1E+3 appears as 1000 rather than in
                // exponent form.
                tv_activated_equities?.text = it.active.toPlainString()
                tv_unactivated_equities?.text = it.notActive.toPlainString()
                tv_residue_equities?.text = it.balance.toPlainString()
                meEquitiesListAdapter?.refreshData(it.users)
            }

        })

        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
            // The elvis binds before the comparison, so a null adapter counts as zero items and
            // shows the empty view; any rows hide it.
            tv_no_content?.visibility = if (meEquitiesListAdapter?.itemCount ?: 0 > 0) View.INVISIBLE else View.VISIBLE
            rl_refresh?.endRefreshing()
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Pull-to-refresh repeats the same full request, and the new users go to refreshData again
        // when the data arrives.
        getEquitiesList()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return true
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener(onClick)
        tv_toolbar_title?.text = getString(R.string.equities)
    }

    private val onClick = View.OnClickListener {
        when (it.id) {
            R.id.btn_toolbar_left -> finish()
        }
    }

    companion object {
        /**
         * A null context makes this do nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, EquitiesListActivity::class.java))
        }
    }
}
