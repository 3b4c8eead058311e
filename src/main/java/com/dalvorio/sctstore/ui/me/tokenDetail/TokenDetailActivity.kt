/*
 * Shows a paged list of token detail entries with pull-to-refresh and load-more. initView wires
 * the refresh layout, the list and the view model's observers, then initData shows a loading
 * indicator and requests page 1. Each request reads the shared pageNum field, which the refresh
 * callback resets to 1 and the load-more callback advances. The data, error and completion
 * observers read pageNum to decide whether to replace or append rows, whether to step the page
 * back, and which refresh state to end.
 */
package com.dalvorio.sctstore.ui.me.tokenDetail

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

import kotlinx.android.synthetic.main.activity_token_detail.*

class TokenDetailActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    companion object {
        fun start(context: Context?) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, TokenDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var viewModel: TokenDetailViewModel? = null
    private var adapter: TokenDetailAdapter? = null
    private var pageNum = 1

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning the flag replaces any other system UI visibility flags on the decor view.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        // The delegate routes the layout's refresh and load-more gestures to the two callbacks
        // below.
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_list?.layoutManager = linearLayoutManager
        adapter = TokenDetailAdapter()
        rv_list?.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // This indicator is hidden only in the completion observer, so it stays up until a request
        // reports completion.
        UiUtil.showLoading(this)
        getTokenDetail()
    }

    // Reads pageNum when called, so callers must set it first; for example, after one load-more
    // from page 1 the request carries pageNo "2".
    private fun getTokenDetail() {
        val params = HashMap<String, String>()
        params["pageNo"] = pageNum.toString()
        params["pageSize"] = Constant.PAGE_SIZE.toString()
        // The activity itself is passed as the lifecycle provider for the request.
        viewModel?.getTokenDetail(params, this)
    }

    private fun initViewModel() {
        // Creating the observers here, before initData's first request, means page 1's result
        // reaches them.
        viewModel = ViewModelProviders.of(this).get(TokenDetailViewModel::class.java)
        viewModel?.tokenDetailData?.observe(this, object : Observer<TokenDetailData> {
            override fun onChanged(t: TokenDetailData?) {
                t?.data?.also { list ->
                    if (pageNum == 1) {
                        // Page 1 replaces all rows, so a refresh that returns nothing leaves the
                        // list empty.
                        adapter?.refreshData(list)
                    } else {
                        adapter?.addData(list)
                        // An empty non-first page means the end was reached; the list is unchanged,
                        // a toast is shown and pageNum steps back.
                        if (t.data.size <= 0) {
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
            // On page 1 nothing is stepped back, so a failed refresh keeps whatever rows were
            // already shown.
            if (pageNum > 1) {
                pageNum--
                rl_refresh?.endLoadingMore()
            }
        })
        viewModel?.isComplete()?.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                UiUtil.hideLoading()
                // Reads (itemCount ?: 0) > 0, so the empty-state text is shown whenever the
                // adapter holds no rows.
                tv_no_content?.visibility = if (adapter?.itemCount ?: 0 > 0) View.INVISIBLE else View.VISIBLE
                // pageNum has already been changed by this point, so the branch follows the
                // request that just finished.
                if (pageNum == 1) {
                    rl_refresh?.endRefreshing()
                } else {
                    rl_refresh?.endLoadingMore()
                }
            }
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Resetting to 1 makes the data observer replace the rows rather than append them.
        pageNum = 1
        getTokenDetail()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // pageNum is advanced before the request; a failed or empty page steps it back, so the next
        // load-more asks for that page again.
        pageNum++
        getTokenDetail()
        // Returning true keeps the load-more indicator running until endLoadingMore is called by
        // an observer.
        return true
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@TokenDetailActivity.finish()
            }
        })
        tv_toolbar_title?.text = getString(R.string.token_detail)
    }

    override fun getLayoutId(): Int = R.layout.activity_token_detail
}
