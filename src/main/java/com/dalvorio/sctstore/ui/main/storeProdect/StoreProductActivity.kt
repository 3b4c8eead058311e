/*
 * Shows a searchable, sortable, paged product list that can switch between a two-column grid and a
 * single-column list, with pull-to-refresh and load-more. From the list the user can open a
 * product's detail or add it to the cart. The filter state lives in fields: name, class and brand
 * ids, sort mode, price or sales sort, and page number. Each user action changes that state,
 * mostly sets pageNum back to 1, and calls getProductListData, which packs the fields into a
 * request for ProductListViewModel. Observers set up in initViewModel then replace or append the
 * data in both adapters and end the refresh layout's animation.
 */
package com.dalvorio.sctstore.ui.main.storeProdect

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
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
import com.dalvorio.sctstore.ui.main.inlandProduct.ProductListData
import com.dalvorio.sctstore.ui.main.inlandProduct.ProductListViewModel
import com.dalvorio.sctstore.ui.main.productClassification.ProductClassificationActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.utils.SizeUtil
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.CustomPopWindow

/**
 * Acts as its own BGARefreshLayout delegate, so pull-down and pull-up gestures arrive at the two
 * callbacks near the end of the class.
 */
class StoreProductActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    private var viewModel: ProductListViewModel? = null
    private var cartViewModel: CartViewModel? = null
    private var storeProductAdapter1: StoreProductAdapter1? = null
    private var storeProductAdapter2: StoreProductAdapter2? = null
    private var filterShopPop: CustomPopWindow? = null
    private var popFilterShopView: View? = null
    private var btnHide: TextView? = null

    /**
     * An empty string means no price or sales ordering; "1" and "2" are the two states the header
     * buttons cycle through. The price and sales handlers and clearPriceAndVolumeSort clear the
     * other field, so at most one of the two is non-empty.
     */
    private var priceSort: String = ""
    private var sellSort: String = ""
    /**
     * Set to 1, 2 or 3 by the three options in the sort popup; the header buttons leave it
     * unchanged.
     */
    private var sort: Int = 1
    /**
     * Pages start at 1. Page 1 replaces the adapters' data and later pages append to it; the
     * observers step this back when a later page comes back empty or fails.
     */
    private var pageNum: Int = 1
    private var productName: String = ""
    private var oneClassId: String = ""
    private var twoClassId: String = ""
    private var thirdClassId: String = ""
    private var brandId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_store_product
    }

    companion object {
        private const val PRODUCT_NAME = "PRODUCT_NAME"
        fun start(context: Context?, productName: String) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, StoreProductActivity::class.java)
            intent.putExtra(PRODUCT_NAME, productName)
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // The name passed to start fills the search box in initToolbar and becomes the first
        // request's name filter.
        productName = intent.getStringExtra(PRODUCT_NAME)
        initToolbar()

        // getProductListData does nothing while viewModel is null, so the view models must exist
        // before initData fetches. initPopFilterShop must also run before showPopFilterShop, which
        // returns early on a null popup view.
        initViewModel()
        initPopFilterShop()
        findViewById<TextView>(R.id.btn_filter_complex)?.isSelected = true
        // The toggle's unselected state gives a two-column grid with StoreProductAdapter2, and its
        // selected state gives a vertical list with StoreProductAdapter1. Both adapters always
        // receive the same data, so switching needs no new request.
        findViewById<ImageView>(R.id.btn_change_list_show)?.setOnClickListener {
            findViewById<ImageView>(R.id.btn_change_list_show).isSelected =
                    !findViewById<ImageView>(R.id.btn_change_list_show).isSelected
            if (!findViewById<ImageView>(R.id.btn_change_list_show).isSelected) {
                findViewById<RecyclerView>(R.id.rv_list)?.layoutManager =
                        GridLayoutManager(this, 2)
                findViewById<RecyclerView>(R.id.rv_list)?.adapter = storeProductAdapter2

            } else {
                findViewById<RecyclerView>(R.id.rv_list)?.layoutManager =
                        LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                findViewById<RecyclerView>(R.id.rv_list)?.adapter = storeProductAdapter1

            }
        }
        findViewById<TextView>(R.id.btn_filter_complex)?.setOnClickListener {
            showPopFilterShop(findViewById<TextView>(R.id.btn_filter_complex))
        }
        // The end drawable (index 2) encodes the sort direction by level. Level 1 is the reset
        // state, and a tap moves it to 2 with priceSort "1". Further taps alternate 2→3 ("2") and
        // 3→2 ("1"). A button with no drawable counts as level 1. The sales button's drawable is
        // reset to level 1, so its next tap starts fresh.
        findViewById<TextView>(R.id.btn_filter_price)?.setOnClickListener {
            findViewById<TextView>(R.id.btn_filter_price)?.isSelected = true
            findViewById<TextView>(R.id.btn_filter_sales_volume)?.isSelected = false
            sellSort = ""
            findViewById<TextView>(R.id.btn_filter_sales_volume)?.compoundDrawablesRelative?.get(2)?.level =
                    1
            when (findViewById<TextView>(R.id.btn_filter_price)?.compoundDrawablesRelative?.get(2)?.level
                    ?: 1) {
                2 -> {
                    findViewById<TextView>(R.id.btn_filter_price)?.compoundDrawablesRelative?.get(2)?.level =
                            3
                    priceSort = "2"
                }
                3 -> {
                    findViewById<TextView>(R.id.btn_filter_price)?.compoundDrawablesRelative?.get(2)?.level =
                            2
                    priceSort = "1"
                }
                else -> {
                    findViewById<TextView>(R.id.btn_filter_price)?.compoundDrawablesRelative?.get(2)?.level =
                            2
                    priceSort = "1"
                }
            }
            UiUtil.showLoading(this)
            pageNum = 1
            getProductListData()
        }
        // Mirrors the price handler: the sales drawable cycles 1→2→3→2 with sellSort "1", "2",
        // "1", and the price state is cleared.
        findViewById<TextView>(R.id.btn_filter_sales_volume)?.setOnClickListener {
            findViewById<TextView>(R.id.btn_filter_sales_volume)?.isSelected = true
            findViewById<TextView>(R.id.btn_filter_price)?.isSelected = false
            priceSort = ""
            findViewById<TextView>(R.id.btn_filter_price)?.compoundDrawablesRelative?.get(2)?.level =
                    1
            when (findViewById<TextView>(R.id.btn_filter_sales_volume)?.compoundDrawablesRelative?.get(
                    2
            )?.level ?: 1) {
                2 -> {
                    findViewById<TextView>(R.id.btn_filter_sales_volume)?.compoundDrawablesRelative?.get(
                            2
                    )?.level = 3
                    sellSort = "2"
                }
                3 -> {
                    findViewById<TextView>(R.id.btn_filter_sales_volume)?.compoundDrawablesRelative?.get(
                            2
                    )?.level = 2
                    sellSort = "1"
                }
                else -> {
                    findViewById<TextView>(R.id.btn_filter_sales_volume)?.compoundDrawablesRelative?.get(
                            2
                    )?.level = 2
                    sellSort = "1"
                }
            }
            UiUtil.showLoading(this)
            pageNum = 1
            getProductListData()
        }



        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setDelegate(this)
        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setRefreshViewHolder(
                BGANormalRefreshViewHolder(
                        this,
                        true
                )
        )

        // The starting grid and StoreProductAdapter2 match the toggle's initial unselected state.
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager =
                GridLayoutManager(this, 2)
        storeProductAdapter1 = StoreProductAdapter1(this)
        storeProductAdapter1?.onItemClickListener = object :
                StoreProductAdapter1.OnItemClickListener {
            override fun onContainerClick(value: ProductListData.Body) {
                ProductDetailActivity.start(
                        this@StoreProductActivity,
                        value.goodsId.toString(),
                        2
                )
            }

            override fun onAddCartClick(value: ProductListData.Body) {
                // An empty token is treated as logged out: the login screen opens and no cart
                // request is sent.
                if (Constant.appToken.isEmpty()) {
                    LoginActivity.startLogin(this@StoreProductActivity)
                    return
                }
                UiUtil.showLoading(this@StoreProductActivity)
                addCart(value)
            }
        }
        storeProductAdapter2 = StoreProductAdapter2(this)
        storeProductAdapter2?.onItemClickListener = object :
                StoreProductAdapter2.OnItemClickListener {
            override fun onContainerClick(value: ProductListData.Body) {
                ProductDetailActivity.start(
                        this@StoreProductActivity,
                        value.goodsId.toString(),
                        2
                )
            }
        }
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = storeProductAdapter2

    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getProductListData()
    }

    //获取商品列表数据
    private fun getProductListData() {
        // Every filter is always sent, with unused ones as empty strings. The key names must match
        // what the server expects, spelling included.
        val map = HashMap<String, String>()
        map["type"] = 0.toString()
        map["name"] = productName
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
     * Adds one unit at the item's listed price. addPrice uses toPlainString so the price is sent
     * without exponent notation.
     */
    private fun addCart(value: ProductListData.Body) {
        val map = HashMap<String, String>()
        map["goodsId"] = value.goodsId.toString()
        map["type"] = 1.toString()
        map["num"] = 1.toString()
        map["addPrice"] = value.price.toPlainString()
        val sb = StringBuilder()
        // Joins the sku values with commas. For example, ["red","XL"] gives "red,XL", and an empty
        // sku list sends an empty attrs value.
        value.sku.forEachIndexed { index, s ->
            if (index == 0) sb.append(s)
            else sb.append(",$s")
        }
        map["attrs"] = sb.toString()
        cartViewModel?.addCart(map, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ProductListViewModel::class.java)
        // A null response or a null list is ignored. pageNum is read when the data arrives, so it
        // still holds the page that was requested.
        viewModel?.productListData?.observe(this, object : Observer<ProductListData> {
            override fun onChanged(data: ProductListData?) {
                data?.data?.also {
                    if (pageNum == 1) {
                        storeProductAdapter1?.refreshData(it)
                        storeProductAdapter2?.refreshData(it)
                    } else {
                        storeProductAdapter1?.addData(it)
                        storeProductAdapter2?.addData(it)
                        // An empty later page means the list is exhausted. The page number steps
                        // back, so pulling up again asks for that page again.
                        if (it.size <= 0) {
                            ToastUtil.showToast(
                                    App.appContext,
                                    getString(R.string.no_more_data)
                            )
                            pageNum--
                            findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endLoadingMore()
                        }
                    }
                }
            }
        })
        // A failed later page is asked for again by the next load-more.
        viewModel?.errorMessage?.observe(this, Observer {
            if (pageNum > 1) {
                pageNum--
                findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endLoadingMore()
            }
        })
        // Runs at the end of every list request. The empty-content view depends only on adapter1's
        // count, which is enough because both adapters hold the same items. Page 1 ends a
        // pull-to-refresh, and any later page ends a load-more.
        viewModel?.isComplete?.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                UiUtil.hideLoading()
                findViewById<TextView>(R.id.tv_no_content)?.visibility =
                        if ((storeProductAdapter1?.itemCount ?: 0) > 0)
                            View.INVISIBLE else View.VISIBLE
                if (pageNum == 1) findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endRefreshing()
                else findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endLoadingMore()
            }
        })
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)
        // Any delivered add-cart result shows the success toast. The cart's completion observer
        // only hides the loading dialog that onAddCartClick showed.
        cartViewModel?.addCartData?.observe(this, object : Observer<StringData> {
            override fun onChanged(data: StringData?) {
                ToastUtil.showToast(App.appContext, getString(R.string.success))
            }
        })
        cartViewModel?.isComplete?.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                UiUtil.hideLoading()
            }
        })
    }

    private fun initPopFilterShop() {
        // btnHide is the part of the popup below the sort options. showPopFilterShop sizes it, and
        // a tap on it dismisses the popup.
        popFilterShopView = LayoutInflater.from(this).inflate(R.layout.pop_filter_product, null)
        btnHide = popFilterShopView?.findViewById<TextView>(R.id.btn_hide)
        btnHide?.setOnClickListener {
            filterShopPop?.dissmiss()
        }
        // Each sort option sets the header label and sort value, clears any price or sales
        // ordering, reloads from page 1, and closes the popup.
        popFilterShopView?.findViewById<TextView>(R.id.btn_person_num_first)?.setOnClickListener {
            findViewById<TextView>(R.id.btn_filter_complex)?.text =
                    getString(R.string.composite_sort)
            sort = 1
            pageNum = 1
            clearPriceAndVolumeSort()
            UiUtil.showLoading(this)
            getProductListData()
            filterShopPop?.dissmiss()
        }
        popFilterShopView?.findViewById<TextView>(R.id.btn_evaluate_first)?.setOnClickListener {
            findViewById<TextView>(R.id.btn_filter_complex)?.text =
                    getString(R.string.new_first_sort)
            sort = 2
            pageNum = 1
            clearPriceAndVolumeSort()
            UiUtil.showLoading(this)
            getProductListData()
            filterShopPop?.dissmiss()
        }
        popFilterShopView?.findViewById<TextView>(R.id.btn_location_first)?.setOnClickListener {
            findViewById<TextView>(R.id.btn_filter_complex)?.text =
                    getString(R.string.evaluate_num_down_sort)
            sort = 3
            pageNum = 1
            clearPriceAndVolumeSort()
            UiUtil.showLoading(this)
            getProductListData()
            filterShopPop?.dissmiss()
        }
    }

    private fun showPopFilterShop(view: View) {
        // The popup is sized to end 120dp above the list's bottom edge, measured from the complex
        // button's bottom. For example: list top 300 plus height 1500 gives 1800; button top 200
        // plus height 100 gives 300; 120dp at density 3 is 360. That leaves 1800 − 300 − 360 =
        // 1140 px for btnHide. A result of zero or less leaves btnHide's size unchanged.
        if (popFilterShopView == null) return
        val listLocation = IntArray(2)
        val buttonLocation = IntArray(2)
        findViewById<RecyclerView>(R.id.rv_list)?.getLocationOnScreen(listLocation)
        findViewById<TextView>(R.id.btn_filter_complex)?.getLocationOnScreen(buttonLocation)
        val height =
                listLocation[1] + (findViewById<RecyclerView>(R.id.rv_list)?.height
                        ?: 0) - (buttonLocation[1] + (findViewById<TextView>(R.id.btn_filter_complex)?.height
                        ?: 0)) - SizeUtil.dp2px(App.appContext, 120f)
        if (height > 0) {
            val layoutParams = btnHide?.layoutParams
            layoutParams?.height = height
            btnHide?.layoutParams = layoutParams
        }
        // A new popup window is built around the same inflated view on each show and dropped down
        // directly under the tapped view. It is focusable and closes on outside touches.
        filterShopPop = CustomPopWindow.PopupWindowBuilder(this)
                .setView(popFilterShopView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)//是否获取焦点
                .setOutsideTouchable(true)//是否PopupWindow 以外触摸dissmiss
                .create()
                .showAsDropDown(view, 0, 0)
    }

    /**
     * Returns both header buttons to unselected with drawable level 1, so their next tap starts at
     * level 2.
     */
    private fun clearPriceAndVolumeSort() {
        findViewById<TextView>(R.id.btn_filter_price)?.isSelected = false
        findViewById<TextView>(R.id.btn_filter_sales_volume)?.isSelected = false
        findViewById<TextView>(R.id.btn_filter_price)?.compoundDrawablesRelative?.get(2)?.level = 1
        findViewById<TextView>(R.id.btn_filter_sales_volume)?.compoundDrawablesRelative?.get(2)?.level =
                1
        priceSort = ""
        sellSort = ""
    }

    /**
     * Pull-to-refresh keeps every filter and reloads page 1. No loading dialog is shown because
     * the layout draws its own indicator.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        pageNum = 1
        getProductListData()
    }

    /**
     * The page is advanced before the request, so the observers know it is a later page. Returning
     * true keeps the layout in its loading-more state until an observer calls endLoadingMore.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        pageNum++
        getProductListData()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Applies a filter picked on the classification screen. A first id of "-1" means the third
        // id holds a brand id instead. Class filters and the brand filter are never both set, and
        // the search name is cleared so only the picked filter applies.
        if (requestCode == ProductClassificationActivity.REQUEST_STORE_TWO && resultCode == Activity.RESULT_OK) {
            val oneId = data?.getStringExtra(ProductClassificationActivity.RESULT_ONE_ID) ?: ""
            val twoId = data?.getStringExtra(ProductClassificationActivity.RESULT_TWO_ID) ?: ""
            val thirdId = data?.getStringExtra(ProductClassificationActivity.RESULT_THIRD_ID) ?: ""
            if (oneId != "-1") {
                this.oneClassId = oneId
                this.twoClassId = twoId
                this.thirdClassId = thirdId
                this.brandId = ""
            } else {
                this.oneClassId = ""
                this.twoClassId = ""
                this.thirdClassId = ""
                this.brandId = thirdId
            }
            pageNum = 1
            productName = ""
            // Clearing the box also fires the text watcher, which sets productName to an empty
            // string again.
            findViewById<EditText>(R.id.et_search)?.setText("")
            UiUtil.showLoading(this)
            getProductListData()
        }
    }

    private fun initToolbar() {
        // The text is set before the watcher is attached, so the initial value does not pass
        // through it.
        findViewById<EditText>(R.id.et_search)?.setText(productName)
        // Typing only updates productName and sends nothing. Later refreshes and sorts reuse
        // whatever is in the box, even if search was never pressed.
        findViewById<EditText>(R.id.et_search)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                productName = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<EditText>(R.id.et_search)?.setOnEditorActionListener(object :
                TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action reloads from page 1. Other actions return
                // false, so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNum = 1
                    UiUtil.showLoading(this@StoreProductActivity)
                    getProductListData()
                    return true
                }
                return false
            }
        })
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_toolbar_right)?.setOnClickListener {
            // The chosen classification comes back through onActivityResult, but only when the
            // request code matches REQUEST_STORE_TWO and the result is OK.
            ProductClassificationActivity.start(this)
        }
    }
}
