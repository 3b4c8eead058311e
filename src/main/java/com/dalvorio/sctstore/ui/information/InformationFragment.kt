/*
 * Shows a paged list of information items with pull-to-refresh and load-more in a
 * BGARefreshLayout. pageNum decides whether a result replaces the adapter list (page 1) or is
 * appended to it (later pages). Requests go through InformationListViewModel, and the LiveData
 * observers registered in initViewModel apply the results, roll pageNum back after an empty or
 * failed later page, and end the refresh or load-more state. A detail path is fetched separately
 * and joined with the tapped item's id to open a WebViewActivity.
 */
package com.dalvorio.sctstore.ui.information

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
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
import com.dalvorio.sctstore.base.BaseFragment
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.ui.common.WebViewActivity
import com.dalvorio.sctstore.ui.main.businessCollega.BusinessCollegaActivity
import com.dalvorio.sctstore.utils.SizeUtil
import com.dalvorio.sctstore.utils.UiUtil

/**
 * This class acts as the refresh layout's delegate, so pulling down and loading more call the two
 * onBGARefreshLayout methods below.
 */
class InformationFragment() : BaseFragment(), BGARefreshLayout.BGARefreshLayoutDelegate {

    companion object {
        @JvmStatic
        fun newInstance() = InformationFragment()
    }

    private var informationAdapter: InformationAdapter? = null

    private var viewModel: InformationListViewModel? = null

    /**
     * The 1-based page to request next. Page 1 replaces the list, and higher pages append to it.
     */
    private var pageNum = 1

    /**
     * Holds the detail path from the server. It stays empty until the observer sets it, and while
     * it is empty detail taps are ignored.
     */
    private var informationDetailUrl = ""

    override fun getLayoutId(): Int = R.layout.fragment_information

    /**
     * initViewModel runs before initData sends any request, so the observers are in place when
     * results arrive. They reach the adapter through a nullable field that is set just below.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        initToolbar()
        initViewModel()
        requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setDelegate(this)
        requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setRefreshViewHolder(BGANormalRefreshViewHolder(activity, true))
        requireView().findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        informationAdapter = InformationAdapter().apply {
            onItemClickListener = object : InformationAdapter.OnItemClickListener {
                override fun onSeeDetailClick(value: String) {
                    if (informationDetailUrl.isNotEmpty())
                        // The URL is the fixed base, then the detail path, then "?id=" and the
                        // item id. For example, a path "detail" and id 7 give the base followed by
                        // "detail?id=7".
                        WebViewActivity.start(activity, "http://api.store.example/" + informationDetailUrl + "?id=" + value)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_list)?.adapter = informationAdapter
    }

    override fun initData(view: View) {
        super.initData(view)
        // The loading indicator stays on until the isComplete observer hides it.
        UiUtil.showLoading(view.context)
        getInformationList()
        getInformationDetailUrl()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, requesting page 1 again together with the detail path, so
        // returning after loading more replaces the list instead of appending the last page again.
        pageNum = 1
        getInformationList()
        getInformationDetailUrl()
    }

    private fun getInformationList() {
        val paramsMap = hashMapOf<String, String>()
        // Sends the current pageNum as text, so pageNum 3 becomes pageNo "3". If viewModel is
        // null, nothing is requested.
        paramsMap["pageNo"] = pageNum.toString()
        paramsMap["pageSize"] = Constant.PAGE_SIZE.toString()
        this.viewModel?.getInformationList(paramsMap, this)

    }

    private fun getInformationDetailUrl() {
        this.viewModel?.getInformationDetailUrl(this)
    }

    //初始化ViewModel
    private fun initViewModel() {
        this.viewModel = ViewModelProviders.of(this).get(InformationListViewModel::class.java)

        // A null response or null data skips the adapter update, but the empty-content view is
        // still refreshed below.
        this.viewModel?.informationListData?.observe(this, Observer<InformationListData> { it ->
            it?.let { data ->
                data.data?.also {value ->
                    if (pageNum == 1)
                        informationAdapter?.refreshData(value)
                    else {
                        informationAdapter?.addData(value)
                        // An empty later page triggers the "no more data" toast. pageNum steps
                        // back, so the next load-more asks for that page again.
                        if (data.data.size <= 0) {
                            ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                            pageNum--
                            requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endLoadingMore()
                        }
                    }
                }
            }
            // The no-content text shows only when the adapter holds no rows. INVISIBLE keeps its
            // layout space.
            requireView().findViewById<TextView>(R.id.tv_no_content)?.visibility = if ((informationAdapter?.itemCount
                            ?: 0) > 0) View.INVISIBLE else View.VISIBLE
        })

        this.viewModel?.informationDetailUrl?.observe(this, Observer<StringData> {
            // A null response or null data leaves it empty, so detail clicks stay ignored.
            informationDetailUrl = it?.data ?: ""
        })

        // A failed later page is asked for again by the next load-more.
        this.viewModel?.errorMessage?.observe(this, Observer {
            // Only later pages roll back. A failed page 1 leaves pageNum at 1.
            if (pageNum > 1) {
                pageNum--
                requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endLoadingMore()
            }
        })
        // After each request this hides the loading indicator and ends the pull-down state when on
        // page 1, or ends load-more on later pages.
        viewModel?.isComplete()?.observe(this, Observer<Boolean> {
            UiUtil.hideLoading()
            requireView().findViewById<TextView>(R.id.tv_no_content)?.visibility = if ((informationAdapter?.itemCount
                            ?: 0) > 0) View.INVISIBLE else View.VISIBLE
            if (pageNum == 1)
                requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endRefreshing()
            else
                requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endLoadingMore()
        })
    }

    /**
     * Pull-down refetches only page 1 of the list and leaves the detail path as it is.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        pageNum = 1
        getInformationList()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // Moves to the next page, so a load-more from page 2 asks for page 3. The observers step
        // pageNum back if that page is empty or fails.
        pageNum++
        getInformationList()
        return true
    }

    /**
     * This page is a tab, so the back button is hidden. The right toolbar button opens
     * BusinessCollegaActivity.
     */
    private fun initToolbar() {
        SizeUtil.resetCustomStatusBarHeight(App.appContext, requireView().findViewById(R.id.v_custom_status_bar))
        requireView().findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        requireView().findViewById<ImageButton>(R.id.btn_toolbar_left)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.community)
        requireView().findViewById<TextView>(R.id.btn_toolbar_right)?.setOnClickListener { BusinessCollegaActivity.start(activity) }
    }
}
