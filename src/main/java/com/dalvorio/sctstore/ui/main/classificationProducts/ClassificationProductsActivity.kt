/*
 * Shows a paged, sortable product list for one category or one brand, with add-to-cart. start()
 * packs three IDs into the intent, and initView reads them, wires the view models, the sort popup,
 * the buttons and both adapters. Each request goes through getProductListData, which turns the
 * current filter fields and pageNum into a query map for ProductListViewModel. The observers in
 * initViewModel write every result into both adapters, replacing or appending according to
 * pageNum, then hide loading and end the refresh or load-more. The click handlers and refresh
 * callbacks share pageNum and the sort fields, and each sets them before it asks for data.
 */
package com.dalvorio.sctstore.ui.main.classificationProducts

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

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
import com.dalvorio.sctstore.ui.main.inlandProduct.InlandProductAdapter2
import com.dalvorio.sctstore.ui.main.inlandProduct.ProductListData
import com.dalvorio.sctstore.ui.main.inlandProduct.ProductListViewModel
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.utils.SizeUtil
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.CustomPopWindow

import kotlinx.android.synthetic.main.activity_classification_products.*

class ClassificationProductsActivity: BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    // Holds the intent extra keys that start() writes and initView reads back.
    companion object {
        /**
         * 一级分类ID
         */
        const val CLASS_ONE_ID = "CLASS_ONE_ID"
        /**
         * 二级分类ID
         */
        const val CLASS_TWO_ID = "CLASS_TWO_ID"

        /**
         * Key for the third-level class ID. In brand mode initView reads this value as the brand
         * ID.
         */
        const val CLASS_THIRD_ID = "CLASS_THIRD_ID"

        fun start(context: Context?, classOneId: String, classTwoId: String, classThirdId: String) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, ClassificationProductsActivity::class.java)
            intent.putExtra(CLASS_ONE_ID, classOneId)
            intent.putExtra(CLASS_TWO_ID, classTwoId)
            intent.putExtra(CLASS_THIRD_ID, classThirdId)
            context.startActivity(intent)
        }
    }

    // Inflated once in initPopFilterShop and reused. filterShopPop is rebuilt around it each time
    // the popup is shown.
    private var popFilterShopView: View? = null

    //筛选菜单
    private var filterShopPop: CustomPopWindow? = null

    // adapter1 backs the single-column list and has the add-to-cart action. adapter2 backs the
    // two-column grid. Both get the same data, so switching layouts keeps the loaded items.
    private var inlandProductAdapter1: InlandProductAdapter1? = null
    private var inlandProductAdapter2: InlandProductAdapter2? = null

    private var viewModel: ProductListViewModel? = null

    /**
     * 品牌ID
     */
    private var brandId = ""
    /**
     * 一级分类ID
     */
    private var oneClassId = ""
    /**
     * 二级分类ID
     */
    private var twoClassId = ""
    /**
     * 三级分类ID
     */
    private var thirdClassId = ""

    /**
     * 销量排序，空：不排序
     */
    private var sellSort = ""
    /**
     * 价格排序，空：不排序
     */
    private var priceSort = ""

    /**
     * 默认1,商品排序: 1：综合排序，2：新品优先，3：评价数降序
     */
    private var sort = 1

    // Page index starting at 1. The value 1 makes a result replace the list, and any higher value
    // makes it append.
    private var pageNum = 1

    // Button inside the popup that closes it when tapped. showPopFilterShop stretches its height
    // so it covers the list below the sort bar.
    private var btnHide: TextView? = null

    private var cartViewModel: CartViewModel? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        oneClassId = intent.getStringExtra(CLASS_ONE_ID)
        twoClassId = intent.getStringExtra(CLASS_TWO_ID)
        thirdClassId = intent.getStringExtra(CLASS_THIRD_ID)

        // initPopFilterShop must run before the complex-sort button can show the popup, because
        // showPopFilterShop does nothing while popFilterShopView is null.
        initToolbar()
        initViewModel()
        initPopFilterShop()

        // 一级分类ID为-1时，三级分类ID即为品牌ID
        if (oneClassId != "-1") {
            brandId = ""
        } else {
            brandId = thirdClassId
            oneClassId = ""
            twoClassId = ""
            thirdClassId = ""
        }

        // Marks the complex sort as active, which matches the default sort = 1.
        btn_filter_complex?.isSelected = true

        btn_change_list_show?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When selected, the view uses a vertical list with adapter1. When unselected, it
                // uses a two-column grid with adapter2. The starting state is unselected, which
                // matches the grid set below.
                btn_change_list_show.isSelected = !btn_change_list_show.isSelected
                if (!btn_change_list_show.isSelected) {
                    rv_list?.layoutManager = GridLayoutManager(this@ClassificationProductsActivity,2)
                    rv_list?.adapter = inlandProductAdapter2
                } else {
                    rv_list?.layoutManager = LinearLayoutManager(
                        this@ClassificationProductsActivity,  RecyclerView.VERTICAL,  false)
                    rv_list?.adapter = inlandProductAdapter1
                }
            }

        })

        btn_filter_complex?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPopFilterShop(btn_filter_complex)
            }
        })

        btn_filter_price?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The level of the end drawable (index 2 of compoundDrawablesRelative) records the
                // price state: 1 means off, 2 means priceSort "1", 3 means priceSort "2". Presses
                // from the off state go 1→2→3→2, and so on. A missing drawable counts as level 1
                // and lands in else. The sales button is reset so that only one of the two sorts
                // is active.
                btn_filter_price?.isSelected = true
                btn_filter_sales_volume?.isSelected = false
                sellSort = ""
                btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level = 1
                when(btn_filter_price?.compoundDrawablesRelative?.get(2)?.level?:1) {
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
                UiUtil.showLoading(this@ClassificationProductsActivity)
                // Reset to page 1 so the new ordering replaces the list instead of being appended.
                pageNum = 1
                getProductListData()
            }
        })

        btn_filter_sales_volume?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Mirrors the price handler: the same level cycle 1→2→3→2 drives sellSort "1"/"2",
                // and price sorting is cleared.
                btn_filter_sales_volume?.isSelected = true
                btn_filter_price?.isSelected = false
                priceSort = ""
                btn_filter_price?.compoundDrawablesRelative?.get(2)?.level = 1
                when(btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level?:1) {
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
                UiUtil.showLoading(this@ClassificationProductsActivity)
                pageNum = 1
                getProductListData()
            }
        })

        // Routes pull-to-refresh and load-more to the two BGARefreshLayout callbacks at the end of
        // this class.
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))

        rv_list?.layoutManager = GridLayoutManager(this@ClassificationProductsActivity,2)
        inlandProductAdapter1 = InlandProductAdapter1(this@ClassificationProductsActivity)
        inlandProductAdapter1?.onItemClickListener = object :
            InlandProductAdapter1.OnItemClickListener {
            override fun onContainerClick(value: ProductListData.Body) {
                ProductDetailActivity.start(this@ClassificationProductsActivity, value.goodsId.toString(), 2)
            }

            override fun onAddCartClick(value: ProductListData.Body) {
                // With no token the user is sent to login and no cart request is made, so no
                // loading dialog is left open.
                if (Constant.appToken.isEmpty()) {
                    LoginActivity.startLogin(this@ClassificationProductsActivity)
                    return
                }
                UiUtil.showLoading(this@ClassificationProductsActivity)
                addCart(value)
            }
        }
        inlandProductAdapter2 = InlandProductAdapter2(this@ClassificationProductsActivity)
        inlandProductAdapter2?.onItemClickListener = object :
            InlandProductAdapter2.OnItemClickListener {
            override fun onContainerClick(value: ProductListData.Body) {
                ProductDetailActivity.start(this@ClassificationProductsActivity, value.goodsId.toString(), 2)
            }
        }
        // The grid with adapter2 is the initial layout.
        rv_list?.adapter = inlandProductAdapter2
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getProductListData()
    }

    private fun getProductListData() {
        // Unset filters are sent as empty strings, not left out. "type" is always "0", and pageNo
        // and pageSize come from pageNum and Constant.PAGE_SIZE.
        val map = hashMapOf<String, String>()
        map["type"] = 0.toString()
        map["classId"] = oneClassId
        map["twoClassId"] = twoClassId
        map["thirClassId"] = thirdClassId
        map["brandId"] = brandId
        map["sort"] = sort.toString()
        map["sellSort"] = sellSort
        map["priceSort"] = priceSort
        map["pageNo"] = pageNum.toString()
        map["pageSize"] = Constant.PAGE_SIZE.toString()
        viewModel?.getProductListData(map, this@ClassificationProductsActivity)
    }

    /**
     * 添加购物车
     * @param value ProductListData.Body
     */
    private fun addCart(value: ProductListData.Body) {
        // Always adds one unit at the listed price. toPlainString keeps the price out of exponent
        // notation.
        val map = hashMapOf<String, String>()
        map["goodsId"] = value.goodsId.toString()
        map["type"] = "1"
        map["num"] = "1"
        map["addPrice"] = value.price.toPlainString()
        var checkStandardIds = StringBuilder()
        // Joins the SKU entries with commas. For example, ["3", "7"] gives "3,7", and an empty
        // list gives "".
        value.sku.forEachIndexed { index, s ->
            if(index == 0) {
                checkStandardIds.append(s)
            }else {
                checkStandardIds.append(",$s")
            }
        }
        map["attrs"] = checkStandardIds.toString()
        cartViewModel?.addCart(map, this@ClassificationProductsActivity)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this@ClassificationProductsActivity).get(
            ProductListViewModel::class.java)
        // The data observer only fills the adapters. Hiding loading and ending the refresh states
        // happen in the isComplete observer below, so both observers must stay registered.
        viewModel?.let {
            viewModel ->
                viewModel.productListData.observe(this@ClassificationProductsActivity, object :
                    Observer<ProductListData> {
                    override fun onChanged(productListData: ProductListData?) {
                        // A null body leaves the list untouched. Loading is still ended by
                        // isComplete.
                        productListData?.data?.also {
                            // pageNum decides between replace and append, so it must already be
                            // updated before each request is made. An empty list on page 2 or
                            // later keeps the current items, shows the "no more data" toast and
                            // steps pageNum back.
                            if (pageNum == 1) {
                                inlandProductAdapter1?.refreshData(it)
                                inlandProductAdapter2?.refreshData(it)
                            } else {
                                inlandProductAdapter1?.addData(it)
                                inlandProductAdapter2?.addData(it)
                                // This is checked after addData, so an empty page appends nothing
                                // and only triggers the message and the page step-back.
                                if (it.size <= 0) {
                                    ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                                    pageNum--
                                    rl_refresh?.endLoadingMore()
                                }
                            }
                        }
                    }
                })
        }
        // A failed later page is asked for again by the next load-more.
        viewModel?.errorMessage?.observe(this@ClassificationProductsActivity, Observer {
            if (pageNum > 1) {
                pageNum--
                rl_refresh?.endLoadingMore()
            }
        })
        // Runs after every list request, successful or not. adapter1's count decides the empty
        // label, which works because both adapters hold the same items. When an empty page has
        // stepped pageNum back to 1, this check takes the endRefreshing branch, which is why the
        // empty-page branch ends loading-more itself.
        viewModel?.isComplete?.observe(this@ClassificationProductsActivity, object :
            Observer<Boolean> {
            override fun onChanged(isComplete: Boolean?) {
                UiUtil.hideLoading()
                tv_no_content?.visibility = if (inlandProductAdapter1?.itemCount?:0 > 0) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                if (pageNum == 1) {
                    rl_refresh?.endRefreshing()
                } else {
                    rl_refresh?.endLoadingMore()
                }
            }
        })

        // The success toast fires on any addCartData emission, whatever its content. Loading is
        // hidden through the cart view model's own isComplete.
        cartViewModel = ViewModelProviders.of(this@ClassificationProductsActivity).get(CartViewModel::class.java)
        cartViewModel?.let {
                viewModel ->
            viewModel.addCartData.observe(this@ClassificationProductsActivity, object :
                Observer<StringData> {
                override fun onChanged(data: StringData?) {
                    ToastUtil.showToast(App.appContext, getString(R.string.success))
                }
            })
        }

        cartViewModel?.isComplete?.observe(this@ClassificationProductsActivity, object :
            Observer<Boolean> {
            override fun onChanged(isComplete: Boolean?) {
                UiUtil.hideLoading()
            }
        })
    }

    private fun initPopFilterShop() {
        // Inflated with a null parent because the view is later handed to CustomPopWindow, not to
        // a parent layout.
        popFilterShopView = LayoutInflater.from(this@ClassificationProductsActivity).inflate(R.layout.pop_filter_product, null)
        btnHide = popFilterShopView?.findViewById(R.id.btn_hide)
        btnHide?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                filterShopPop?.dissmiss()
            }
        })
        // Each of the three popup entries relabels the complex button, sets sort to 1, 2 or 3,
        // clears price and sales sorting, and reloads from page 1.
        popFilterShopView?.findViewById<TextView>(R.id.btn_person_num_first)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btn_filter_complex?.text = getString(R.string.composite_sort)
                sort = 1
                pageNum = 1
                clearPriceAndVolumeSort()
                UiUtil.showLoading(this@ClassificationProductsActivity)
                getProductListData()
                filterShopPop?.dissmiss()
            }
        })
        popFilterShopView?.findViewById<TextView>(R.id.btn_evaluate_first)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btn_filter_complex?.text = getString(R.string.new_first_sort)
                sort = 2
                pageNum = 1
                clearPriceAndVolumeSort()
                UiUtil.showLoading(this@ClassificationProductsActivity)
                getProductListData()
                filterShopPop?.dissmiss()
            }
        })
        popFilterShopView?.findViewById<TextView>(R.id.btn_location_first)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btn_filter_complex?.text = getString(R.string.evaluate_num_down_sort)
                sort = 3
                pageNum = 1
                clearPriceAndVolumeSort()
                UiUtil.showLoading(this@ClassificationProductsActivity)
                getProductListData()
                filterShopPop?.dissmiss()
            }
        })
    }

    // Recomputes the cover height on each show, because the list and button positions are only
    // known after layout.
    private fun showPopFilterShop(anchorView: View) {
        popFilterShopView?.let {
            val popRvLocation = intArrayOf(0, 0)
            val popBtnLocation = intArrayOf(0, 0)
            rv_list?.getLocationOnScreen(popRvLocation)
            btn_filter_complex?.getLocationOnScreen(popBtnLocation)
            // 让遮罩区域填满筛选按钮下方到列表底部的空间
            val btnHideHeight = popRvLocation[1]+ (rv_list?.height?:0) - (popBtnLocation[1]+(btn_filter_complex?.height?:0)) - SizeUtil.dp2px(App.appContext, 120.0f)
            if (btnHideHeight > 0) {
                val params = btnHide?.layoutParams
                params?.height = btnHideHeight
                btnHide?.layoutParams = params
            }
            filterShopPop = CustomPopWindow.PopupWindowBuilder(this@ClassificationProductsActivity)
                .setView(it)
                .size(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .create()
                .showAsDropDown(anchorView, 0, 0)
        }
    }

    // Setting both levels back to 1 means the next price or sales press starts again from the else
    // branch.
    private fun clearPriceAndVolumeSort() {
        btn_filter_price?.isSelected = false
        btn_filter_sales_volume?.isSelected = false
        btn_filter_price?.compoundDrawablesRelative?.get(2)?.level = 1
        btn_filter_sales_volume?.compoundDrawablesRelative?.get(2)?.level = 1
        priceSort = ""
        sellSort = ""
    }

    // Unlike the button handlers, this shows no loading dialog. The refresh header shows the
    // progress instead.
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        pageNum = 1
        getProductListData()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // pageNum is advanced before the request; a failed or empty page steps it back, so the next
        // load-more asks for that page again.
        pageNum++
        getProductListData()
        // Returning true tells BGARefreshLayout that a load is under way. It stays in the loading
        // state until endLoadingMore is called.
        return true
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closes this screen and returns to the previous one.
                finish()
            }
        })
        tv_toolbar_title?.text = getString(R.string.product_list)
    }

    // Supplies the layout whose view IDs the synthetic import exposes, such as rv_list and
    // rl_refresh.
    override fun getLayoutId(): Int = R.layout.activity_classification_products
}
