/*
 * Shows a product's reviews in a paged, pull-to-refresh list with four filter buttons, and opens a
 * review's detail screen on tap. The product id arrives as an intent extra set by start().
 * initView wires the buttons, refresh layout and adapter, and initData then asks the view model
 * for the per-category counts and the first page. The chosen filter and page are held in sort and
 * pageNum: picking a filter or pulling to refresh resets pageNum to 1, and loading more increments
 * it. Observers on the view model's LiveData read pageNum to decide whether to replace or append
 * rows and which loading indicator to end.
 */
package com.dalvorio.sctstore.ui.main.allEvaluate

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
import com.dalvorio.sctstore.ui.me.evaluateDetail.EvaluateDetailActivity
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_all_evaluate.*

class AllEvaluateActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    private var evaluateProductListViewModel: EvaluateProductListViewModel? = null
    private var allEvaluateAdapter: AllEvaluateAdapter? = null
    private var productId = ""
    // 1-based page being requested; page 1 means the result replaces the list, any higher page
    // means it is appended. It is incremented before a load-more request and decremented when that
    // page comes back empty or fails.
    private var pageNum = 1
    // Filter code sent as the sort parameter: 1 all, 2 latest, 3 with images, 4 low grade, as set
    // by the four button listeners.
    private var sort = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_all_evaluate
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Both request bodies send this value as goodsId.
        productId = intent.getStringExtra(PRODUCT_ID)
        initToolbar()
        initViewModel()
        selectEvaluateTypeBtn(btn_all)
        btn_all?.setOnClickListener {
            // Tapping the already-selected filter does nothing. Otherwise the filter switches,
            // paging restarts at page 1 and a fresh first page is loaded, which the observer then
            // uses to replace the list.
            if (btn_all?.isSelected != true) {
                selectEvaluateTypeBtn(btn_all)
                sort = 1
                pageNum = 1
                UiUtil.showLoading(this)
                getEvaluateProductList()
            }
        }
        btn_latest?.setOnClickListener {
            if (btn_latest?.isSelected != true) {
                selectEvaluateTypeBtn(btn_latest)
                sort = 2
                pageNum = 1
                UiUtil.showLoading(this)
                getEvaluateProductList()
            }
        }
        btn_with_image?.setOnClickListener {
            if (btn_with_image?.isSelected != true) {
                selectEvaluateTypeBtn(btn_with_image)
                sort = 3
                pageNum = 1
                UiUtil.showLoading(this)
                getEvaluateProductList()
            }
        }
        btn_low_grade?.setOnClickListener {
            if (btn_low_grade?.isSelected != true) {
                selectEvaluateTypeBtn(btn_low_grade)
                sort = 4
                pageNum = 1
                UiUtil.showLoading(this)
                getEvaluateProductList()
            }
        }
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        allEvaluateAdapter = AllEvaluateAdapter(this)
        allEvaluateAdapter?.onItemClickListener = object : AllEvaluateAdapter.OnItemClickListener {
            override fun onItemClick(value: EvaluateProductListBodyData) {
                EvaluateDetailActivity.start(this@AllEvaluateActivity, value.dataID.toString())
            }
        }
        rv_list?.adapter = allEvaluateAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getEvaluateProductListNum()
        getEvaluateProductList()
    }

    private fun getEvaluateProductList() {
        val body = hashMapOf<String, String>()
        body["pageNo"] = pageNum.toString()
        body["pageSize"] = Constant.PAGE_SIZE.toString()
        body["goodsId"] = productId
        body["sort"] = sort.toString()
        evaluateProductListViewModel?.getEvaluateProductListData(body, this)
    }

    private fun getEvaluateProductListNum() {
        val body = hashMapOf<String, String>()
        body["goodsId"] = productId
        evaluateProductListViewModel?.getEvaluateProductListNumData(body, this)
    }

    private fun initViewModel() {
        evaluateProductListViewModel = ViewModelProviders.of(this).get(EvaluateProductListViewModel::class.java)
        evaluateProductListViewModel?.evaluateProductListData?.observe(this, Observer {
            // pageNum is read when the result arrives, so a page-1 result (first load, refresh or
            // filter change) replaces the rows, with an empty list used when data is null.
            if (pageNum == 1) allEvaluateAdapter?.refreshData(it?.data ?: arrayListOf())
            else {
                allEvaluateAdapter?.addData(it?.data ?: arrayListOf())
                // An empty later page means the end was reached; the list is left as it was, a
                // toast is shown and pageNum steps back, so the next load-more asks for that page
                // again.
                if ((it?.data?.size ?: 0) <= 0) {
                    ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                    pageNum--
                    rl_refresh?.endLoadingMore()
                }
            }
        })
        // A failed later page is asked for again by the next load-more.
        evaluateProductListViewModel?.errorMessage?.observe(this, Observer {
            if (pageNum > 1) {
                pageNum--
                rl_refresh?.endLoadingMore()
            }
        })
        evaluateProductListViewModel?.evaluateProductListNumData?.observe(this, Observer {
            // The counts come from a separate request made once in initData, so they are not
            // reloaded on refresh or filter change.
            btn_all?.text = getString(R.string.all) + "(${it?.data?.total})"
            btn_with_image?.text = getString(R.string.with_image) + "(${it?.data?.imgNum})"
            btn_low_grade?.text = getString(R.string.bad_grade) + "(${it?.data?.lowNum})"
            tv_evaluate_good?.text = App.appContext.getString(R.string.evaluate_good_degree) + "${it?.data?.rate}%"
        })
        evaluateProductListViewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
            // Runs after every request finishes. The empty-state text shows only when the adapter
            // holds no items, and the indicator that is ended depends on whether page 1 or a later
            // page was loading.
            tv_no_content?.visibility = if ((allEvaluateAdapter?.itemCount
                            ?: 0) > 0) View.INVISIBLE else View.VISIBLE
            if (pageNum == 1) rl_refresh?.endRefreshing()
            else rl_refresh?.endLoadingMore()
        })
    }

    private fun selectEvaluateTypeBtn(view: View?) {
        // Exactly one button ends up selected, matched by view id; passing null or any other view
        // deselects all four.
        btn_all?.isSelected = view?.id == R.id.btn_all
        btn_latest?.isSelected = view?.id == R.id.btn_latest
        btn_with_image?.isSelected = view?.id == R.id.btn_with_image
        btn_low_grade?.isSelected = view?.id == R.id.btn_low_grade
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        pageNum++
        getEvaluateProductList()
        // Returning true keeps the layout in its loading-more state until an observer calls
        // endLoadingMore.
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // The current sort is kept, so pull-to-refresh reloads page 1 of the selected filter only.
        pageNum = 1
        getEvaluateProductList()
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.all_evaluate2)
    }

    companion object {
        private const val PRODUCT_ID = "PRODUCT_ID"

        /**
         * If context is null, nothing is started.
         */
        fun start(context: Context?, productId: String) {
            context?.startActivity(Intent(context, AllEvaluateActivity::class.java).apply {
                putExtra(PRODUCT_ID, productId)
            })
        }
    }
}
