/*
 * Lists the user's integral records page by page, using BGARefreshLayout for pull-to-refresh and
 * load-more. pageNum is the shared state. The refresh and load-more callbacks set it,
 * getIntegralDetail sends it as pageNo, and the data, error and completion observers read it. From
 * it they decide whether to replace or append rows and which indicator to stop. A response is tied
 * to a page only through the current pageNum, so the observers treat every answer as belonging to
 * that page.
 */
package com.dalvorio.sctstore.ui.me.integralDetail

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

import kotlinx.android.synthetic.main.activity_integral_detail.*

import java.util.HashMap

class IntegralDetailActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    private var viewModel: IntegralDetailViewModel? = null
    private var adapter: IntegralDetailAdapter? = null
    /**
     * 1-based index of the page most recently requested; 1 means the list is being built from
     * scratch.
     */
    private var pageNum = 1

    override fun getLayoutId(): Int = R.layout.activity_integral_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        rl_refresh?.setDelegate(this)
        // The true flag enables the load-more footer, which calls
        // onBGARefreshLayoutBeginLoadingMore.
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = IntegralDetailAdapter()
        rv_list?.adapter = adapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getIntegralDetail()
    }

    private fun getIntegralDetail() {
        val map = HashMap<String, String>().apply {
            put("pageNo", pageNum.toString())
            put("pageSize", Constant.PAGE_SIZE.toString())
        }
        viewModel?.getIntegralDetail(map, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(IntegralDetailViewModel::class.java)
        viewModel?.integralDetailData?.observe(this, Observer {
            it?.let {
                it.data?.let { value ->
                    if (pageNum == 1) {
                        // Page 1 replaces the rows, so a pull-to-refresh drops every page loaded
                        // before it.
                        adapter?.refreshData(value)
                    } else {
                        // Later pages are appended; an empty page adds nothing and is handled just
                        // below.
                        adapter?.addData(value)
                        // An empty page while loading more means the list is exhausted
                        if (value.size <= 0) {
                            ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                            pageNum--
                            rl_refresh?.endLoadingMore()
                        }
                    }
                }
            }
        })
        // A failed later page is asked for again by the next load-more.
        viewModel?.errorMessage?.observe(this, Observer {
            // A failed first page leaves pageNum at 1, since there is no earlier page to fall back
            // to.
            if (pageNum > 1) {
                pageNum--
                rl_refresh?.endLoadingMore()
            }
        })
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
            // Evaluates as (itemCount ?: 0) > 0, so the empty label shows whenever the adapter
            // holds no rows, including after a failed first load.
            tv_no_content?.visibility = if (adapter?.itemCount ?: 0 > 0) View.INVISIBLE else View.VISIBLE
            // pageNum tells which indicator is running: 1 means refresh or the first load,
            // anything larger means load-more.
            if (pageNum == 1) {
                rl_refresh?.endRefreshing()
            } else {
                rl_refresh?.endLoadingMore()
            }
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Resetting to 1 makes the data observer replace the rows instead of appending.
        pageNum = 1
        getIntegralDetail()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // pageNum is advanced before the request; a failed or empty page steps it back, so the next
        // load-more asks for that page again.
        pageNum++
        getIntegralDetail()
        // Returning true lets the layout keep its load-more indicator until endLoadingMore is
        // called.
        return true
    }


    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.integral_detail)
    }

    companion object {
        fun start(context: Context?) {
            // A null context returns early and no screen is started.
            val intent = Intent(context ?: return, IntegralDetailActivity::class.java)
            context.startActivity(intent)
        }
    }
}
