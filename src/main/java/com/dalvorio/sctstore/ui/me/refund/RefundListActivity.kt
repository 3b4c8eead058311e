/*
 * Shows the user's after-sale records as a paged list with pull-to-refresh and load-more. initView
 * sets up the refresh layout, list and adapter; initViewModel subscribes to the view model's data
 * and completion LiveData; each fetch sends the current pageNum. The shared pageNum drives both
 * observers: page 1 replaces the adapter contents and ends refreshing, while later pages append
 * and end loading-more. Both branches read pageNum when the result arrives, not the page that was
 * requested.
 */
package com.dalvorio.sctstore.ui.me.refund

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
import com.dalvorio.sctstore.ui.me.refundDetail.RefundDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_refund_list.*

/**
 * Desc: 售后列表
 */
class RefundListActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    private var afterSaleViewModel: AfterSaleViewModel? = null
    private var refundListAdapter: RefundListAdapter? = null
    // The page to request next; reset to 1 on refresh and resume, and incremented on load-more.
    private var pageNum = 1

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // Dark status-bar icons on API 23+; this assignment replaces the whole
            // systemUiVisibility value rather than adding a flag.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        // Must run before any fetch, because getAfterSale calls through afterSaleViewModel?. and
        // does nothing while it is null.
        initViewModel()

        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        refundListAdapter = RefundListAdapter(this)
        refundListAdapter?.onItemClickListener = object : RefundListAdapter.OnItemClickListener {
            override fun onSeeDetailClick(value: AfterSaleData.Body) {
                RefundDetailActivity.start(this@RefundListActivity, value.dataId.toString())
            }
        }
        rv_list?.adapter = refundListAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getAfterSale()
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen, for example from the detail page, reloads from the first page.
        pageNum = 1
        getAfterSale()
    }

    private fun getAfterSale() {
        val map = HashMap<String, String>()
        map["pageNo"] = pageNum.toString()
        map["pageSize"] = Constant.PAGE_SIZE.toString()
        afterSaleViewModel?.getAfterSale(map, this)
    }

    private fun initViewModel() {
        afterSaleViewModel = ViewModelProviders.of(this).get(AfterSaleViewModel::class.java)
        afterSaleViewModel?.afterSaleData?.observe(this, object : Observer<AfterSaleData> {
            override fun onChanged(data: AfterSaleData?) {
                // For example, a response for page 3 is appended, and an empty page 3 also shows
                // the "no more data" toast.
                if (pageNum == 1) {
                    refundListAdapter?.refreshData(data?.data ?: arrayListOf())
                } else {
                    refundListAdapter?.addData(data?.data ?: arrayListOf())
                    val size = data?.data?.size ?: 0
                    if (size <= 0) {
                        ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                    }
                }
            }
        })
        afterSaleViewModel?.isComplete?.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                UiUtil.hideLoading()
                // The empty-state text depends on the adapter's total item count after the update,
                // not on the size of the latest page.
                tv_no_content?.visibility = if ((refundListAdapter?.itemCount ?: 0) > 0)
                    View.INVISIBLE
                else
                    View.VISIBLE
                // This ends whichever indicator matches the current pageNum.
                if (pageNum == 1) {
                    rl_refresh?.endRefreshing()
                } else {
                    rl_refresh?.endLoadingMore()
                }
            }
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        pageNum = 1
        getAfterSale()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // An empty page still leaves pageNum advanced. Returning true leaves the layout in its
        // loading-more state until endLoadingMore runs in the completion observer.
        pageNum += 1
        getAfterSale()
        return true
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.after_sale_and_return)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_refund_list
    }

    companion object {
        fun start(context: Context?) {
            // A null context makes start a no-op.
            val intent = Intent(context ?: return, RefundListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
