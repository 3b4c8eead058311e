/*
 * Shows a paged list of balance detail entries with pull-to-refresh and load-more. Each request
 * sends the current pageNum and the fixed page size through BalanceDetailViewModel. Its data
 * observer replaces the adapter's list when pageNum is 1 and appends otherwise. Its completion
 * observer hides the loading indicator, toggles the empty-content text and closes whichever
 * refresh gesture matches pageNum. The gesture callbacks only set pageNum and issue the next
 * request, so pageNum is the state shared between requests and result handling.
 */
package com.dalvorio.sctstore.ui.me.balanceDetail

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.utils.UiUtil

class BalanceDetailActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    private var adapter: BalanceDetailAdapter? = null
    private var viewModel: BalanceDetailViewModel? = null

    private var pageNum: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_balance_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        //设置状态栏 文字深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()
        initViewModel()

        // The activity is the refresh delegate, so the two gesture callbacks below drive every
        // request after the first.
        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setDelegate(this)
        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = BalanceDetailAdapter(this@BalanceDetailActivity)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // The indicator shown here is hidden only in the isComplete observer.
        UiUtil.showLoading(this)
        getBalanceDetail()
    }

    private fun getBalanceDetail() {
        val body = hashMapOf<String, String>()
        // Example: after two load-more gestures pageNum is 3, so pageNo "3" is sent, with
        // PAGE_SIZE as pageSize.
        body["pageNo"] = pageNum.toString()
        body["pageSize"] = Constant.PAGE_SIZE.toString()
        viewModel?.getBalanceDetail(body, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BalanceDetailViewModel::class.java)
        // Responses whose data is null are ignored. The page-1 check reads pageNum when the
        // response is delivered, so a gesture started before then changes which branch runs.
        viewModel?.balanceDetailData?.observe(this, {
            it?.let { response ->
                response.data?.let { data ->
                    if (pageNum == 1) {
                        //如果是刷新操作，就把原始数据清除
                        adapter?.refreshData(data)
                    } else {
                        adapter?.addData(data)
                        // An empty later page means the list is exhausted; pageNum steps back, so
                        // the next load-more asks for that page again and finds rows added since.
                        if (data.size <= 0) {
                            ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                            pageNum--
                            findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endLoadingMore()
                        }
                    }
                }
            }
        })
        viewModel?.isComplete()?.observe(this, {
            UiUtil.hideLoading()
            // The adapter count at this moment decides the empty text: with 0 items tv_no_content
            // is shown, and with any item it is hidden.
            findViewById<TextView>(R.id.tv_no_content)?.visibility = if ((adapter?.itemCount ?: 0) > 0) View.INVISIBLE else View.VISIBLE
            // pageNum 1 means the request came from initData or a pull-down, so only the
            // refreshing state is closed; otherwise the load-more state is.
            if (pageNum == 1) {
                findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endRefreshing()
            } else {
                findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endLoadingMore()
            }
        })
    }

    /**
     *  下拉刷新
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Resetting to 1 makes the data observer replace the list instead of appending to it.
        pageNum = 1
        getBalanceDetail()
    }

    /**
     *  上拉加载更多
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // pageNum advances before the request so that the next page is asked for; returning true
        // tells the layout a load-more is under way until endLoadingMore closes it.
        pageNum++
        getBalanceDetail()
        return true
    }

    // -- toolbar
    private fun initToolbar() {
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.detail)
    }

    companion object {

        fun start(context: Context?) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, BalanceDetailActivity::class.java)
            context.startActivity(intent)
        }
    }
}
