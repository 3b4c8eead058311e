/*
 * Shows a paged product list for one product type, read from the launch intent, with sort buttons,
 * a sort popup, a category or brand filter from the classification screen, pull-to-refresh and
 * load-more. Every reload goes through getProductListData, which sends the current sort, filter
 * and page fields to ProductListViewModel. The LiveData observers then fill both adapters and stop
 * the spinners. pageNum is the state that joins the two sides: callers set it before asking for
 * data, and the observers read it to choose between replacing and appending the list, and to
 * choose which spinner to end. Adding to the cart goes through CartViewModel, and only when a
 * token is present.
 */
package com.dalvorio.sctstore.ui.main.inlandProduct

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import cn.bingoogolapple.refreshlayout.BGARefreshLayout.BGARefreshLayoutDelegate

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.cart.cart.CartViewModel
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.productClassification.ProductClassificationActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.utils.SizeUtil
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.CustomPopWindow

import kotlinx.android.synthetic.main.activity_inland_product.*

import java.util.HashMap

/**
 * Implements BGARefreshLayoutDelegate so that rl_refresh calls back here for pull-to-refresh and
 * load-more.
 */
class InlandProductActivity : BaseActivity(), BGARefreshLayoutDelegate {
    companion object {
        private const val PRODUCT_TYPE = "PRODUCT_TYPE"

        /**
         * A null context starts nothing, because it returns before the intent is built.
         */
        fun start(context: Context?, productType: Int) {
            val intent = Intent(context ?: return, InlandProductActivity::class.java)
            intent.putExtra(PRODUCT_TYPE, productType)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_inland_product
    }

    /**
     * Both adapters always receive the same pages. Only one is attached at a time: adapter1 with a
     * vertical list, adapter2 with a two-column grid.
     */
    private var inlandProductAdapter1: InlandProductAdapter1? = null
    private var inlandProductAdapter2: InlandProductAdapter2? = null

    /**
     * A new popup is built on each show and kept here so the sort options and btnHide can dismiss
     * it.
     */
    private var filterShopPop: CustomPopWindow? = null
    private var popFilterShopView: View? = null
    private var btnHide: TextView? = null

    private var viewModel: ProductListViewModel? = null//获取列表项数据
    private var productType = 0//产品分类
    private var priceSort = ""//价格排序，默认不排序为空字符串
    private var sellSort = ""//销量排序，默认不排序为空字符串
    private var sort = 1//综合排序：1，最新排序：2，评论数：3
    /**
     * Each new sort or filter must set this back to 1 before requesting, or the observer would
     * append the results instead of replacing the list.
     */
    private var pageNum = 1//默认初始页码为第1页
    private var oneClassId = ""//一级分类id
    private var twoClassId = ""//二级分类id
    private var thirdClassId = ""//三级分类id
    private var brandId = ""//品牌id

    private var cartViewModel: CartViewModel? = null//加入购物车
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 沉浸状态栏（黑体字）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // If the extra is missing, productType is 0, and initToolbar then shows the
        // entrance_product title.
        productType = intent.getIntExtra(PRODUCT_TYPE, 0)

        initToolbar()

        initViewModel()

        initPopFilterShop()

        btn_filter_complex?.isSelected = true
        // Selected means a vertical list backed by adapter1; unselected means the two-column grid
        // backed by adapter2, which is also the starting layout.
        btn_change_list_show?.setOnClickListener {
            btn_change_list_show.isSelected = !btn_change_list_show.isSelected
            if (!btn_change_list_show.isSelected){
                rv_list?.layoutManager = GridLayoutManager(this, 2)
                rv_list?.adapter = inlandProductAdapter2
            }else{
                rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                rv_list?.adapter = inlandProductAdapter1
            }
        }
        btn_filter_complex?.setOnClickListener {
            showPopFilterShop(btn_filter_complex)
        }

        // Choosing price clears the sales sort, icon and value, but keeps the popup's sort value,
        // so both go out together in the request.
        btn_filter_price?.setOnClickListener {
            btn_filter_price?.isSelected = true
            btn_filter_sales_volume?.isSelected = false
            sellSort = ""
            btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level = 1
            // The end drawable's level works as a three-state cycle. For example, level 1
            // (cleared) goes to 2 with "1", then 2 goes to 3 with "2", then 3 goes back to 2 with
            // "1".
            when (btn_filter_price?.compoundDrawablesRelative?.get(2)?.level ?: 1) {
                2 -> {
                    btn_filter_price?.compoundDrawablesRelative?.get(2)?.level = 3
                    priceSort = "2"
                }
                3 -> {
                    btn_filter_price?.compoundDrawablesRelative?.get(2)?.level = 2
                    priceSort = "1"
                }
                else -> {
                    btn_filter_price?.compoundDrawablesRelative?.get(2)?.level = 2
                    priceSort = "1"
                }
            }
            UiUtil.showLoading(this)
            pageNum = 1
            getProductListData()
        }

        btn_filter_sales_volume?.setOnClickListener {
            btn_filter_sales_volume?.isSelected = true
            btn_filter_price?.isSelected = false
            priceSort = ""
            btn_filter_price?.compoundDrawablesRelative?.get(2)?.level = 1
            // Mirrors the price handler: the same level cycle, applied to sellSort.
            when (btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level ?: 1) {
                2 -> {
                    btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level = 3
                    sellSort = "2"
                }
                3 -> {
                    btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level = 2
                    sellSort = "1"
                }
                else -> {
                    btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level = 2
                    sellSort = "1"
                }
            }
            UiUtil.showLoading(this)
            pageNum = 1
            getProductListData()
        }

        rl_refresh.run {
            this?.setDelegate(this@InlandProductActivity)
            this?.setRefreshViewHolder(BGANormalRefreshViewHolder(this@InlandProductActivity, true))
        }

        rv_list?.layoutManager = GridLayoutManager(this, 2)
        inlandProductAdapter1 = InlandProductAdapter1(this)
        inlandProductAdapter1?.onItemClickListener = object:InlandProductAdapter1.OnItemClickListener{
            override fun onContainerClick(value: ProductListData.Body) {
                ProductDetailActivity.start(this@InlandProductActivity, value.goodsId.toString(), 2)
            }

            override fun onAddCartClick(value: ProductListData.Body) {
                // With an empty token, the login screen opens and no cart request is sent.
                if (Constant.appToken.isEmpty()){
                    LoginActivity.startLogin(this@InlandProductActivity)
                    return
                }
                UiUtil.showLoading(this@InlandProductActivity)
                addCart(value)
            }

        }

        inlandProductAdapter2 = InlandProductAdapter2(this)
        inlandProductAdapter2?.onItemClickListener = object:InlandProductAdapter2.OnItemClickListener{
            override fun onContainerClick(value: ProductListData.Body) {
                ProductDetailActivity.start(this@InlandProductActivity, value.goodsId.toString(), 2)
            }

        }

        rv_list?.adapter = inlandProductAdapter2
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getProductListData()
    }

    /**
     * Filters that are not set go out as empty strings rather than being left out. The results
     * arrive through the productListData observer.
     */
    private fun getProductListData() {
        val map: HashMap<String, String> = hashMapOf()
        map["type"] = productType.toString()
        map["classId"] = oneClassId
        map["twoClassId"] = twoClassId
        map["thirClassId"] = thirdClassId
        map["brandId"] = brandId
        map["sort"] = sort.toString()
        map["sellSort"] = sellSort
        map["priceSort"] = priceSort
        map["pageNo"] = pageNum.toString()
        map["pageSize"] = Constant.PAGE_SIZE.toString()
        viewModel?.getProductListData(map, this)
    }

    /**
     * Adds one unit with type "1" at the item's listed price. BigDecimal.toPlainString avoids
     * exponent notation.
     */
    private fun addCart(value:ProductListData.Body) {
        val map: HashMap<String, String> = hashMapOf()
        map["goodsId"] = value.goodsId.toString()
        map["type"] = 1.toString()
        map["num"] = 1.toString()
        map["addPrice"] = value.price.toPlainString()
        val stringBuilder = StringBuilder()
        // Joins the sku values with commas, so ["red","L"] gives "red,L". A null or empty sku
        // gives "".
        value.sku?.forEachIndexed { index, s ->
            if (index==0) stringBuilder.append(s) else stringBuilder.append(",$s")
        }
        map["attrs"] = stringBuilder.toString()
        cartViewModel?.addCart(map, this)
    }

    private fun initViewModel() {
        // The view model is scoped to this activity, so loaded LiveData survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(ProductListViewModel::class.java)
        viewModel?.productListData?.observe(this, Observer { productListData ->
            productListData?.let { t->
                t.data?.also {
                    // Page 1 replaces the list; any later page is appended.
                    if (pageNum == 1) {
                        inlandProductAdapter1?.refreshData(it)
                        inlandProductAdapter2?.refreshData(it)
                    } else {
                        inlandProductAdapter1?.addData(it)
                        inlandProductAdapter2?.addData(it)
                        // An empty later page means the end of the list; pageNum steps back, so the
                        // next pull-up asks for that page again.
                        if (it.size <= 0) {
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
            if (pageNum > 1) {
                pageNum--
                rl_refresh?.endLoadingMore()
            }
        })
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
            // The item count is read from adapter1 alone, which is enough because both adapters
            // hold the same data.
            tv_no_content?.visibility = if ((inlandProductAdapter1?.itemCount?:0)>0) View.INVISIBLE else View.VISIBLE
            // Which spinner to stop is chosen by pageNum, so a refresh (page 1) ends refreshing
            // and any other page ends loading more. Page 1 also ends a load-more that a new sort
            // or filter cancelled.
            if (pageNum == 1) {
                rl_refresh?.endRefreshing()
                rl_refresh?.endLoadingMore()
            } else {
                rl_refresh?.endLoadingMore()
            }
        })

        // Both view models are got from the same activity. The cart's isComplete hides the loading
        // dialog whether the add succeeded or not.
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)
        cartViewModel?.addCartData?.observe(this, Observer {
            ToastUtil.showToast(App.appContext, getString(R.string.success))
        })
        cartViewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    private fun initPopFilterShop() {
        // The popup content is inflated once and reused by every CustomPopWindow built in
        // showPopFilterShop.
        popFilterShopView = LayoutInflater.from(this).inflate(R.layout.pop_filter_product, null)
        btnHide =
            popFilterShopView?.findViewById(R.id.btn_hide)
        btnHide?.setOnClickListener {
            filterShopPop?.dissmiss()
        }
        // Each of the three options sets the button label and sort (1, 2 or 3), goes back to page
        // 1, clears the price and sales sorts, reloads and closes the popup.
        popFilterShopView?.findViewById<TextView>(R.id.btn_person_num_first)
            ?.setOnClickListener {
                btn_filter_complex?.text = getString(R.string.composite_sort)
                sort = 1
                pageNum = 1
                clearPriceAndVolumeSort()
                UiUtil.showLoading(this)
                getProductListData()
                filterShopPop?.dissmiss()
            }

        popFilterShopView?.findViewById<TextView>(R.id.btn_evaluate_first)
            ?.setOnClickListener {
                btn_filter_complex?.text = getString(R.string.new_first_sort)
                sort = 2
                pageNum = 1
                clearPriceAndVolumeSort()
                UiUtil.showLoading(this)
                getProductListData()
                filterShopPop?.dissmiss()
            }

        popFilterShopView?.findViewById<TextView>(R.id.btn_location_first)
            ?.setOnClickListener {
                btn_filter_complex?.text = getString(R.string.evaluate_num_down_sort)
                sort = 3
                pageNum = 1
                clearPriceAndVolumeSort()
                UiUtil.showLoading(this)
                getProductListData()
                filterShopPop?.dissmiss()
            }
    }

    /**
     * Stretches btnHide so that the popup reaches from the sort button down to 120dp above the
     * list's bottom edge.
     */
    private fun showPopFilterShop(view: View) {
        if (popFilterShopView == null) return
        val listLocation = intArrayOf(0, 0)
        val buttonLocation = intArrayOf(0, 0)
        rv_list?.getLocationOnScreen(listLocation)
        btn_filter_complex?.getLocationOnScreen(buttonLocation)
        // For example, if the list top is 400px and its height 1600px, and the button top is 200px
        // and its height 100px, with 120dp equal to 360px, the result is 2000 − 300 − 360 =
        // 1340px. When the result is not positive, btnHide keeps its layout height.
        val hideHeight =
            (listLocation[1] + (rv_list?.height?:0)) - (buttonLocation[1] + (btn_filter_complex?.height?:0)) - SizeUtil.dp2px(
                App.appContext,
                120f
            )
        if (hideHeight > 0) {
            val lp: ViewGroup.LayoutParams? = btnHide?.layoutParams
            lp?.height = hideHeight
            btnHide?.layoutParams = lp
        }
        // Anchors the popup directly under the tapped view, at full width. Being focusable and
        // outside-touchable lets it be dismissed by touching outside it.
        filterShopPop = CustomPopWindow.PopupWindowBuilder(this)
            .setView(popFilterShopView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setFocusable(true)
            .setOutsideTouchable(true)
            .create()
            .showAsDropDown(view, 0, 0)
    }

    /**
     * Resets both buttons to unselected with icon level 1, so the next price or sales tap starts
     * its cycle at level 2.
     */
    private fun clearPriceAndVolumeSort(){
        btn_filter_price?.isSelected = false
        btn_filter_sales_volume?.isSelected = false
        btn_filter_price?.compoundDrawablesRelative?.get(2)?.level = 1
        btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level = 1
        priceSort = ""
        sellSort = ""
    }

    /**
     * Moves ahead one page before the request. Returning true starts the layout's load-more state,
     * which the isComplete or errorMessage observers later end.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        //上拉加载更多
        pageNum+=1
        getProductListData()
        return true
    }

    /**
     * No loading dialog is shown here because the pull spinner already gives feedback. The
     * isComplete observer ends it.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        pageNum = 1
        getProductListData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_STORE_TWO is the classification screen's request code. An RESULT_ONE_ID of "-1"
        // means a brand was picked: the third id then carries the brand id and all class ids are
        // cleared. Otherwise class ids are set and the brand is cleared.
        if (requestCode == ProductClassificationActivity.REQUEST_STORE_TWO && resultCode == Activity.RESULT_OK){
            // A missing extra becomes "", which falls into the class-id branch and sends empty
            // ids.
            val resultOneId = data?.getStringExtra(ProductClassificationActivity.RESULT_ONE_ID)?: ""
            val resultTwoId = data?.getStringExtra(ProductClassificationActivity.RESULT_TWO_ID)?: ""
            val resultThirdId = data?.getStringExtra(ProductClassificationActivity.RESULT_THIRD_ID)?: ""
            if (resultOneId != "-1"){
                oneClassId = resultOneId
                twoClassId = resultTwoId
                thirdClassId = resultThirdId
                brandId = ""
            }else{
                oneClassId = ""
                twoClassId = ""
                thirdClassId = ""
                brandId = resultThirdId
            }
            // A changed filter starts again from the first page.
            pageNum = 1
            UiUtil.showLoading(this)
            getProductListData()
        }
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        // A productType of 2 shows the inland title; every other value shows the entrance title.
        tv_toolbar_title?.text =
            getString(if (productType == 2) R.string.inland_product else R.string.entrance_product)
        btn_toolbar_right?.text = getString(R.string.classification)
        btn_toolbar_right?.setOnClickListener {
            // The chosen class or brand comes back through onActivityResult.
            ProductClassificationActivity.start(this)
        }
    }
}
