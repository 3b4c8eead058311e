/*
 * Shows the user's products on two tabs, waiting for evaluation (type 0) and already evaluated
 * (type 1), and opens the edit or detail screen when an item's button is tapped. The current tab
 * is kept in evaluateType, which is sent as the "type" field of each list request and copied to
 * the adapter so that rows show the matching button. Requests go through EvaluateCenterViewModel.
 * Three LiveData observers set up in initViewModel put the counts into the tab labels, refill the
 * adapter, and on completion hide the loading dialog, toggle the empty message and end
 * pull-to-refresh. Counts and the list are requested again in every onResume.
 */
package com.dalvorio.sctstore.ui.me.evaluateCenter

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

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.editEvaluate.EditEvaluateActivity
import com.dalvorio.sctstore.ui.me.evaluateDetail.EvaluateDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

import java.util.HashMap

class EvaluateCenterActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    private var evaluateProductCenterViewModel: EvaluateCenterViewModel? = null
    private var evaluateAdapter: EvaluateCenterAdapter? = null
    /**
     * 0 means the waiting tab and 1 the evaluated tab. The click handlers change it,
     * getEvaluateProductCenterList reads it, and it is copied into the adapter so that the request
     * and the row buttons stay in step.
     */
    private var evaluateType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_center
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light-status-bar flag, which gives dark status icons on the white toolbar, exists
        // only from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        // Until this creates the ViewModel, the fetch methods do nothing, because they use a safe
        // call on a null field.
        initViewModel()
        // Marks the waiting tab as selected at start, matching evaluateType's initial value of 0.
        selectEvaluateType(findViewById(R.id.btn_wait_evaluate))
        findViewById<TextView>(R.id.btn_wait_evaluate)?.setOnClickListener {
            // A tap on the tab already shown returns here, so it causes no reload and no loading
            // dialog.
            if (findViewById<TextView>(R.id.btn_wait_evaluate)?.isSelected == true) {
                return@setOnClickListener
            }
            selectEvaluateType(findViewById(R.id.btn_wait_evaluate))
            evaluateType = 0
            evaluateAdapter?.evaluateType = evaluateType
            UiUtil.showLoading(this)
            getEvaluateProductCenterList()
        }
        findViewById<TextView>(R.id.btn_evaluated)?.setOnClickListener {
            if (findViewById<TextView>(R.id.btn_evaluated)?.isSelected == true) {
                return@setOnClickListener
            }
            selectEvaluateType(findViewById(R.id.btn_evaluated))
            evaluateType = 1
            evaluateAdapter?.evaluateType = evaluateType
            UiUtil.showLoading(this)
            getEvaluateProductCenterList()
        }
        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setDelegate(this)
        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        evaluateAdapter = EvaluateCenterAdapter(this)
        evaluateAdapter?.onItemClickListener = object : EvaluateCenterAdapter.OnItemClickListener {
            override fun onEditEvaluateClick(value: EvaluateCenterListData.Body) {
                EditEvaluateActivity.start(this@EvaluateCenterActivity, value.orderDetailId.toString(), value.goodsIcon.toString())
            }

            override fun onSeeEvaluateClick(value: EvaluateCenterListData.Body) {
                EvaluateDetailActivity.start(this@EvaluateCenterActivity, value.dataId.toString())
            }
        }
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = evaluateAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getEvaluateProductCenterNum()
        getEvaluateProductCenterList()
    }

    override fun onResume() {
        super.onResume()
        // Refetches the counts and the list for the current tab without showing the loading
        // dialog, so the screen updates in place after another screen closes.
        getEvaluateProductCenterNum()
        getEvaluateProductCenterList()
    }

    /**
     * 获取评价中心数量
     */
    private fun getEvaluateProductCenterNum() {
        evaluateProductCenterViewModel?.getEvaluateProductCenterNum(this)
    }

    /**
     * 获取评价中心列表
     */
    private fun getEvaluateProductCenterList() {
        val map = HashMap<String, String>()
        // For example, on the evaluated tab the request map is {"type": "1"}.
        map["type"] = evaluateType.toString()
        evaluateProductCenterViewModel?.getEvaluateProductCenterList(map, this)
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        evaluateProductCenterViewModel = ViewModelProviders.of(this).get(EvaluateCenterViewModel::class.java)
        evaluateProductCenterViewModel?.evaluateProductCenterNumData?.observe(this, android.arch.lifecycle.Observer { bean ->
            if (bean == null) return@Observer
            // A null response or null data leaves both labels with their old text.
            val body=bean.data?:return@Observer
            // Each label is the string resource followed by its count, so a waitCount of 3 ends
            // the waiting label with "3".
            var txt=getString(R.string.wait_evaluate_and_line_feed)+body.waitCount
            findViewById<TextView>(R.id.btn_wait_evaluate)?.text=txt
            txt=getString(R.string.evaluated_and_line_feed)+body.alreadyCount
            findViewById<TextView>(R.id.btn_evaluated)?.text=txt
        })
        evaluateProductCenterViewModel?.evaluateProductCenterListData?.observe(this, android.arch.lifecycle.Observer { bean ->
            evaluateAdapter?.evaluateType = evaluateType
            // A null response or null data refills the adapter with an empty list, which lets the
            // empty message show.
            evaluateAdapter?.refreshData(bean?.data?: arrayListOf())
        })
        evaluateProductCenterViewModel?.isComplete()?.observe(this, android.arch.lifecycle.Observer {
            UiUtil.hideLoading()
            // Uses the adapter's item count at the moment of completion. INVISIBLE hides the empty
            // text but keeps its space in the layout.
            findViewById<TextView>(R.id.tv_no_content)?.visibility = if (evaluateAdapter?.itemCount?:0 > 0) View.INVISIBLE else View.VISIBLE
            findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endRefreshing()
        })
    }

    /**
     * 选择评价类型
     */
    private fun selectEvaluateType(view: View) {
        // Exactly one tab ends up selected when passed either button. Any other view would clear
        // both tabs.
        findViewById<TextView>(R.id.btn_wait_evaluate)?.isSelected = view.id == R.id.btn_wait_evaluate
        findViewById<TextView>(R.id.btn_evaluated)?.isSelected = view.id == R.id.btn_evaluated
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Pull-to-refresh reloads only the current tab's list, not the counts. The isComplete
        // observer calls endRefreshing when the request is done.
        getEvaluateProductCenterList()
    }

    /**
     * The lists come whole, with no pages: false tells the layout there is nothing more to load.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return false
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        // The toolbar background is set to white, which matches the light status bar set in
        // initView.
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.evaluate_center)
    }

    companion object {
        /**
         * A null context starts nothing; it returns before the intent is built.
         */
        fun start(context: Context?) {
            val intent = Intent(context ?: return, EvaluateCenterActivity::class.java)
            context.startActivity(intent)
        }
    }

}
