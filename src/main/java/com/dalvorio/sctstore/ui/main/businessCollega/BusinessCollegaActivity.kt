/*
 * Shows a paged list of business college entries in a pull-to-refresh layout, and opens a web page
 * for an entry when its detail button is tapped. initData starts the first page and the
 * detail-path request; the view model's LiveData observers then fill the adapter, store the path
 * and end the spinners. pageNum is the shared state: refresh resets it to 1 so the list is
 * replaced, load-more advances it so pages are appended, and errors or empty pages step it back.
 */
package com.dalvorio.sctstore.ui.main.businessCollega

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
import com.dalvorio.sctstore.ui.common.WebViewActivity
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_business_collega.*

class BusinessCollegaActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    private var businessCollegaAdapter: BusinessCollegaAdapter? = null
    private var viewModel: BusinessCollegaListViewModel? = null
    // One-based page index sent as pageNo; page 1 means replace, anything higher means append.
    private var pageNum = 1
    // Path fetched from the server; while it is empty, detail clicks do nothing.
    private var businessCollegaDetailUrl = ""

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, BusinessCollegaActivity::class.java))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag exists from API 23; it turns the status bar icons dark to suit
        // the white toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        rl_refresh?.setDelegate(this)
        // The true argument turns on the load-more footer, so onBGARefreshLayoutBeginLoadingMore
        // can be called.
        rl_refresh?.setRefreshViewHolder(
            BGANormalRefreshViewHolder(
                this,
                true
            )
        )
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        businessCollegaAdapter = BusinessCollegaAdapter()
        businessCollegaAdapter?.onItemClickListener = object : BusinessCollegaAdapter.OnItemClickListener {
            override fun onSeeDetailClick(value: String) {
                if (businessCollegaDetailUrl.isNotEmpty())
                    // The page address joins the fetched path with the tapped entry's id as a
                    // query parameter.
                    WebViewActivity.start(
                        this@BusinessCollegaActivity,
                        "http://api.shop.example/$businessCollegaDetailUrl?id=$value"
                    )
            }
        }
        rv_list?.adapter = businessCollegaAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getBusinessCollegaList()
        // Both requests run independently; the loading dialog stays up until the view model
        // signals completion.
        getBusinessCollegaDetailUrl()
    }

    private fun getBusinessCollegaList() {
        val map = HashMap<String, String>()
        map["pageNo"] = pageNum.toString()
        map["pageSize"] = Constant.PAGE_SIZE.toString()
        viewModel?.getBusinessCollegaList(map, this@BusinessCollegaActivity)
    }

    private fun getBusinessCollegaDetailUrl() {
        viewModel?.getBusinessCollegaDetailUrl(this@BusinessCollegaActivity)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BusinessCollegaListViewModel::class.java)
        viewModel?.businessCollegaListData?.observe(this, Observer { data ->
            data?.data?.also {
                if (pageNum == 1) businessCollegaAdapter?.refreshData(it)
                else {
                    businessCollegaAdapter?.addData(it)
                    // An empty later page means the end was reached; pageNum steps back, so a
                    // further load-more asks for that page again.
                    if (data.data.size <= 0) {
                        ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                        pageNum--
                        rl_refresh?.endLoadingMore()
                    }
                }
            }
            // Runs even when the reply had no list, so the empty notice reflects whatever the
            // adapter holds; with 0 items it becomes visible.
            tv_no_content?.visibility = if ((businessCollegaAdapter?.itemCount ?: 0) > 0) View.INVISIBLE else View.VISIBLE
        })

        // A missing value resets the path to empty, which disables detail clicks again.
        viewModel?.businessCollegaDetailUrl?.observe(this, Observer { data ->
            businessCollegaDetailUrl = data?.data ?: ""
        })

        // A failed later page is asked for again by the next load-more.
        viewModel?.errorMessage?.observe(this, Observer {
            // A failed first page leaves pageNum at 1, so nothing is stepped back.
            if (pageNum > 1) {
                pageNum--
                rl_refresh?.endLoadingMore()
            }
        })
        viewModel?.isComplete()?.observe(this, Observer { b ->
            UiUtil.hideLoading()
            tv_no_content?.visibility = if ((businessCollegaAdapter?.itemCount ?: 0) > 0) View.INVISIBLE else View.VISIBLE
            // Page 1 came from a refresh or the first load, so its spinner is stopped; later pages
            // stop the footer instead.
            if (pageNum == 1) rl_refresh?.endRefreshing()
            else rl_refresh?.endLoadingMore()
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Resetting to 1 makes the list observer replace the adapter's rows instead of appending.
        pageNum = 1
        getBusinessCollegaList()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // pageNum is advanced before the request; a failed or empty page steps it back, so the next
        // load-more asks for that page again.
        pageNum++
        getBusinessCollegaList()
        // Returning true keeps the footer in its loading state until endLoadingMore is called from
        // an observer.
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_business_collega
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.business_college)
    }
}
