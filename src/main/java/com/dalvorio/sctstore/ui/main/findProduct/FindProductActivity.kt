/*
 * Shows the goods of one activity in a refreshable list and lets the user open a product or add it
 * to the cart. A caller opens it through start(), passing an id and a title; initView reads them,
 * sets up the toolbar, both view models and the adapter, and initData then shows a loading
 * indicator and requests the goods using the id as "activityId". Results come back through
 * LiveData: the product list refills the adapter, and the completion signal hides loading, toggles
 * the empty-state text and ends any refresh. Adding to the cart goes through CartViewModel, which
 * shows a toast on success and hides loading when it completes.
 */
package com.dalvorio.sctstore.ui.main.findProduct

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
import com.dalvorio.sctstore.ui.cart.cart.CartViewModel
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.inlandProduct.InlandProductAdapter1
import com.dalvorio.sctstore.ui.main.inlandProduct.ProductListData
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_find_product.*

class FindProductActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    companion object {
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val PRODUCT_TITLE = "PRODUCT_TITLE"
        /**
         * A null context starts nothing; it returns before the intent is built.
         */
        fun start(context: Context?, productId: String, productTitle: String) {
            val intent = Intent(context ?: return, FindProductActivity::class.java)
            intent.putExtra(PRODUCT_ID, productId)
            intent.putExtra(PRODUCT_TITLE, productTitle)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_find_product
    }

    private var productId = ""
    private var productTitle = ""
    private var viewModel: FindProductListViewModel? = null
    private var inlandProductAdapter1: InlandProductAdapter1? = null
    private var cartViewModel: CartViewModel? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag exists only from API 23. Assigning it replaces any other
        // system UI flags already set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Both extras are the ones written by start().
        productId = intent.getStringExtra(PRODUCT_ID)
        productTitle = intent.getStringExtra(PRODUCT_TITLE)

        initToolbar()
        initViewModel()

        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        inlandProductAdapter1 = InlandProductAdapter1(this)
        // Tapping the row opens the product detail screen, and tapping the cart button adds one
        // unit of that product.
        inlandProductAdapter1?.onItemClickListener = object : InlandProductAdapter1.OnItemClickListener {
            override fun onContainerClick(value: ProductListData.Body) {
                ProductDetailActivity.start(this@FindProductActivity, value.goodsId.toString(),2)
            }

            override fun onAddCartClick(value: ProductListData.Body) {
                // An empty token means no one is logged in, so the login screen opens and no
                // request is sent. Loading is shown only when a request does go out, and the
                // cartViewModel completion observer hides it.
                if (Constant.appToken.isEmpty()) {
                    LoginActivity.startLogin(this@FindProductActivity)
                } else {
                    UiUtil.showLoading(this@FindProductActivity)
                    addCart(value)
                }
            }
        }
        rv_list?.adapter = inlandProductAdapter1
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getProductListData()
    }

    // Each call sends the same activityId with no page value, so first load, pull-to-refresh and
    // load-more all fetch the same list. If initViewModel has not run yet, viewModel is null and
    // nothing is requested.
    private fun getProductListData() {
        val map = HashMap<String, String>()
        map["activityId"] = productId
        viewModel?.getProductListData(map, this)
    }

    private fun addCart(value: ProductListData.Body) {
        val params = HashMap<String, String>()
        params["goodsId"] = value.goodsId.toString()
        params["type"] = 1.toString()
        // The quantity is always one unit.
        params["num"] = 1.toString()
        // toPlainString avoids scientific notation; for example, a price of 1E+2 is sent as "100".
        params["addPrice"] = value.price.toPlainString()
        val sb = StringBuilder()
        // Joins the sku values with commas and no leading separator, so ["red", "L"] becomes
        // "red,L". An empty sku sends "".
        for (i in value.sku.withIndex()) {
            if (i.index == 0) sb.append(i.value) else sb.append(",${i.value}")
        }
        params["attrs"] = sb.toString()
        cartViewModel?.addCart(params, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(FindProductListViewModel::class.java)
        viewModel?.productListData?.observe(this, object : Observer<ProductListData> {
            override fun onChanged(data: ProductListData?) {
                // A null response or a null list leaves the adapter unchanged.
                data?.let {
                    it.data?.let { list ->
                        inlandProductAdapter1?.refreshData(list)
                    }
                }
            }
        })
        viewModel?.isComplete()?.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                UiUtil.hideLoading()
                // The elvis operator binds tighter than the comparison, so a null adapter counts
                // as zero items and the empty-state text appears. INVISIBLE hides the text but
                // keeps its space in the layout.
                tv_no_content?.visibility = if (inlandProductAdapter1?.itemCount?:0 > 0) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                // Stops the pull-to-refresh animation started by
                // onBGARefreshLayoutBeginRefreshing.
                rl_refresh?.endRefreshing()
            }
        })

        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)
        cartViewModel?.addCartData?.observe(this, object : Observer<StringData> {
            override fun onChanged(data: StringData?) {
                // The toast appears for every value posted, even a null one, because the data
                // itself is never read.
                ToastUtil.showToast(App.getAppContext(), getString(R.string.success))
            }
        })
        cartViewModel?.isComplete()?.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                UiUtil.hideLoading()
            }
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getProductListData()
    }

    // Returning true tells the layout that loading more has started. The request reloads the same
    // list rather than a next page.
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        getProductListData()
        return true
    }

    private fun initToolbar() {
        // Uses a white toolbar background, which suits the light status bar set in initView.
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        tv_toolbar_title?.text = productTitle
    }
}
