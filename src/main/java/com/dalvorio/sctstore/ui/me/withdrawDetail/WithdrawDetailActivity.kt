/*
 * Shows the user's withdrawal records as a paged list with pull-to-refresh and load-more. The
 * refresh layout's callbacks set pageNum and ask the view model for that page. The view model
 * answers through three LiveData streams, and the observers set up in initViewModel turn them into
 * adapter updates, pageNum corrections and the end of the refresh or load-more animation. pageNum
 * is the shared state: at 1 a result replaces the list, and above 1 it is appended. Requests go
 * through the nullable viewModel, so a call made before initViewModel runs does nothing.
 */
package com.dalvorio.sctstore.ui.me.withdrawDetail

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

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_withdraw_detail.*

class WithdrawDetailActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    companion object {
        fun start(context: Context?) {
            // A null context returns without starting anything.
            val intent = Intent(context ?: return, WithdrawDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var adapter: WithdrawDetailAdapter? = null
    private var viewModel: WithdrawDetailViewModel? = null
    // 1-based page index sent as pageNo; it is 1 after a pull-to-refresh and grows by one per
    // load-more.
    private var pageNum = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning replaces any flags already on the decor view with only the light status
            // bar flag, which exists from API 23.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = WithdrawDetailAdapter(this)
        rv_list?.adapter = adapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getWithdrawDetail()
    }

    private fun getWithdrawDetail() {
        val map = HashMap<String, String>()
        // For example, the second load-more after a refresh sends pageNo "3" with pageSize from
        // Constant.PAGE_SIZE.
        map["pageNo"] = "$pageNum"
        map["pageSize"] = Constant.PAGE_SIZE.toString()
        viewModel?.getWithdrawDetail(map, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WithdrawDetailViewModel::class.java)
        viewModel?.balanceDetailData?.observe(this, Observer {
            // A null value or a null list changes nothing here.
            it?.data?.let { list ->
                if (pageNum == 1) {
                    adapter?.refreshData(list)
                } else {
                    adapter?.addData(list)
                    // An empty later page means the end of the list; it appends nothing, shows a
                    // toast and steps pageNum back.
                    if (list.size <= 0) {
                        ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                        pageNum--
                        rl_refresh?.endLoadingMore()
                    }
                }
            }
        })
        // A failed later page is asked for again by the next load-more.
        viewModel?.errorMessage?.observe(this, Observer {
            // A failed first page leaves pageNum at 1 and keeps the shown list as it was.
            if (pageNum > 1) {
                pageNum--
                rl_refresh?.endLoadingMore()
            }
        })
        // Runs after each completed request, whatever its page; the pageNum read here is the value
        // the other observers left.
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
            // The empty-state text shows only when the adapter holds no rows, e.g. after a first
            // page with an empty list.
            tv_no_content?.visibility =
                if (adapter?.itemCount ?: 0 > 0) View.INVISIBLE else View.VISIBLE
            if (pageNum == 1) {
                rl_refresh?.endRefreshing()
            } else {
                rl_refresh?.endLoadingMore()
            }
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Back to 1 so the observer replaces the list instead of appending.
        pageNum = 1
        getWithdrawDetail()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // Incremented before the request; a failed or empty page steps it back, so the next
        // load-more asks for that page again.
        pageNum++
        getWithdrawDetail()
        // Returns true on every call, including after the last page.
        return true
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.detail)
    }

}
