/*
 * Shows the integral store as a single header row followed by a two-column product grid, fed by
 * IntegralStoreViewModel through LiveData and reloaded by pull-down. initView wires the toolbar,
 * the view model observers, the refresh layout and the DelegateAdapter chain. initData then shows
 * a loading indicator and requests the product list. Tapping a product opens its detail screen.
 * Tapping convert requires a token, then asks the view model to buy one unit, and the result opens
 * the order confirmation. The completion signal hides loading, ends refreshing and toggles the
 * empty-state text.
 */
package com.dalvorio.sctstore.ui.me.integralStore

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_integral_store.*

class IntegralStoreActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    // Chains the header and list adapters so that one RecyclerView renders both layouts, one after
    // the other.
    private var delegateAdapter: DelegateAdapter? = null
    private var topAdapter: IntegralStoreTopAdapter? = null
    private var listAdapter: IntegralStoreListAdapter? = null
    private var viewModel: IntegralStoreViewModel? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag exists only from API 23, so older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        // Observers are registered here, before initData starts a request. Calls made through
        // viewModel?. would silently do nothing while it is null.
        initViewModel()
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))
        val layoutManager = VirtualLayoutManager(this)
        rv_list?.layoutManager = layoutManager
        delegateAdapter = DelegateAdapter(layoutManager)
        //---------------------------------------- Top
        topAdapter = IntegralStoreTopAdapter(SingleLayoutHelper().apply { itemCount = 1 }, this)
        // Adapter order decides display order, so the header must be added before the list.
        delegateAdapter?.addAdapter(topAdapter!!)
        //---------------------------------------- List
        listAdapter = IntegralStoreListAdapter(GridLayoutHelper(2).apply {
            // With auto-expand off, a last row holding a single product keeps half width instead
            // of stretching across the grid.
            setAutoExpand(false)
        }, this)
        listAdapter?.onItemClickListener = object : IntegralStoreListAdapter.OnItemClickListener {
            override fun onConvertClick(value: IntegralStoreData.Body) {
                // An empty token sends the user to login and returns early, so no loading
                // indicator is shown and no purchase is requested.
                if (Constant.appToken.isEmpty()) {
                    LoginActivity.startLogin(this@IntegralStoreActivity)
                    return
                }
                UiUtil.showLoading(this@IntegralStoreActivity)
                buyNow(value)
            }
            override fun onContainerClick(value: IntegralStoreData.Body) {
                ProductDetailActivity.start(this@IntegralStoreActivity, value.goodsId.toString(), 3)
            }
        }
        delegateAdapter?.addAdapter(listAdapter!!)
        rv_list?.adapter = delegateAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getIntegralProductList()
    }

    private fun buyNow(value: IntegralStoreData.Body) {
        val body = HashMap<String, String>()
        body["goodsId"] = value.goodsId.toString()
        // Always requests a single unit of the tapped product, with its sku sent as attrs.
        body["num"] = 1.toString()
        body["attrs"] = value.sku.toString()
        viewModel?.buyNow(body, this)
    }

    private fun getIntegralProductList() {
        // The list request carries no parameters. The same call serves both the first load and
        // pull-down refresh.
        viewModel?.getIntegralProductList(HashMap(), this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(IntegralStoreViewModel::class.java)
        viewModel?.integralStoreData?.observe(this, Observer { integralStore ->
            integralStore?.let {
                listAdapter?.refreshData(it.data)
            }
        })
        // The value is cleared once handled, so a screen recreated later does not open the
        // confirmation again.
        viewModel?.buyNowData?.observe(this, Observer {
            it?.let {
                ConfirmOrderActivity.start(this, it, 1)
                viewModel?.buyNowData?.value = null
            }
        })
        // Whenever the view model reports completion, this hides the loading indicator and ends
        // any refresh in progress.
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
            // The empty text appears only when the adapter has no items. For example, an itemCount
            // of 0 or a null adapter gives VISIBLE, while 6 gives INVISIBLE, which still keeps its
            // layout space.
            tv_no_content?.visibility = if ((listAdapter?.itemCount ?: 0) > 0) View.INVISIBLE else View.VISIBLE
            rl_refresh?.endRefreshing()
        })
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Pull-down reuses the initial list request. The completion observer later calls
        // endRefreshing.
        getIntegralProductList()
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.integral_store)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_integral_store
    }

    companion object {
        fun start(context: Context?) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, IntegralStoreActivity::class.java)
            context.startActivity(intent)
        }
    }
}
