/*
 * Shows the shopping cart for one of two kinds of product, chosen by cartType, and lets the user
 * select lines, change quantities, delete lines or settle them while a bottom bar shows totals.
 * Click handlers build string parameter maps and pass them to CartViewModel with the fragment as
 * owner. The results come back through the LiveData observers set up in initViewModel, which
 * either refresh the adapter or reload the list. Selection is held on each adapter item's isSelect
 * flag, and the bottom bar is recomputed from those flags.
 */
package com.dalvorio.sctstore.ui.cart.cart

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.Group
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseFragment
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.utils.SizeUtil
import com.dalvorio.sctstore.utils.UiUtil

import java.math.BigDecimal
import java.util.HashMap

import kotlin.jvm.JvmStatic

class CartFragment : BaseFragment(), BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * The cart kind sent with every request. It is 1 for prices shown with a ¥ prefix and 2 for
     * prices shown with the integral suffix, and only the two tab buttons in initToolbar change
     * it.
     */
    private var cartType: Int = 1
    /**
     * Null until initView creates it. Every use goes through ?., so a call made before then does
     * nothing.
     */
    private var cartAdapter: CartAdapter? = null
    /**
     * Assigned in initViewModel, and any request made while it is null is skipped without notice.
     */
    private var viewModel: CartViewModel? = null

    companion object {
        @JvmStatic
        fun newInstance(): CartFragment {
            return CartFragment()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        initToolbar(view)
        // Must run before any request, because getCartList and the other calls go through
        // viewModel.
        initViewModel()
        // Highlights the normal tab so the UI matches the starting cartType of 1.
        selectProductType(requireView().findViewById(R.id.btn_normal_product))
        // Paying needs a token and at least one selected line; otherwise the click does nothing.
        // The spinner shown here is hidden by the isComplete observer.
        requireView().findViewById<TextView>(R.id.btn_go_pay)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            if ((cartAdapter?.data?.size ?: 0) > 0 &&
                cartAdapter?.data?.find {
                    it.isSelect
                } != null
            ) {
                UiUtil.showLoading(view.context)
                cartSettle()
            } else {
                return@setOnClickListener
            }
        }
        requireView().findViewById<TextView>(R.id.btn_select_all)?.setOnClickListener {
            // The button's state before the click picks the branch. A missing view counts as
            // selected, so that case clears the selection.
            val isSelect = requireView().findViewById<TextView>(R.id.btn_select_all)?.isSelected ?: true
            if (!isSelect) {    //点击前是未选中状态
                setAllSelectBottomViewData()  //设置底部视图信息
                setAllListSelect()
            } else {    //点击前是选中状态
                clearBottomViewData()  //清空底部视图
                clearListSelect()
            }
        }
        // Uses the same guards as pay, but deletes the selected lines instead of settling them.
        requireView().findViewById<TextView>(R.id.btn_delete)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            if ((cartAdapter?.data?.size ?: 0) > 0 && cartAdapter?.data?.find { it.isSelect } != null) {
                UiUtil.showLoading(view.context)
                deleteCart()
            } else {
                return@setOnClickListener
            }
        }
        // Pulling down calls onBGARefreshLayoutBeginRefreshing, which reloads the list.
        requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setDelegate(this)
        requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setRefreshViewHolder(
            BGANormalRefreshViewHolder(activity, false)
        )
        requireView().findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        cartAdapter = CartAdapter(this@CartFragment)
        cartAdapter?.onItemClickListener = object : CartAdapter.OnItemClickListener{
            override fun onSelectClick() {
                refreshBottomViewData()
            }

            override fun onContainerClick(value: CartListData.Body) {
                // The detail screen receives type + 1, so an item whose type is 0 opens with 1.
                ProductDetailActivity.start(activity, value.goodsId.toString(), value.type + 1)
            }

            // Plus and minus both send the new amount computed by the adapter, and the list
            // reloads once updateNum emits.
            override fun onPlusClick(value: CartListData.Body, amount: String) {
                UiUtil.showLoading(view.context)
                updateCartNum(value, amount)
            }

            override fun onMinusClick(value: CartListData.Body, amount: String) {
                UiUtil.showLoading(view.context)
                updateCartNum(value, amount)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_list)?.adapter = cartAdapter
    }

    override fun initData(view: View) {
        super.initData(view)
        // The first load shows the spinner; the reload in onResume does not.
        UiUtil.showLoading(view.context)
        getCartList()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is fetched from the server again each time the
        // fragment returns.
        getCartList()
    }

    private fun getCartList() {
        viewModel?.getCartList(HashMap<String, String>().apply {
            put("type", cartType.toString())
        }, this)
    }

    /**
     * Joins the selected cart ids with ";" in adapter order, so ids 5, 9 and 12 give "5;9;12".
     * Here the cart kind goes under "area", not "type".
     */
    private fun cartSettle() {
        val stringBuilder = StringBuilder()
        cartAdapter?.data?.filter { it.isSelect }?.forEachIndexed { index, body ->
            if (index == 0) {
                stringBuilder.append(body.cartId)
            } else {
                stringBuilder.append(";" + body.cartId)
            }
        }
        viewModel?.cartSettle(HashMap<String, String>().apply {
            put("cartIds", stringBuilder.toString())
            put("area", cartType.toString())
        }, this)
    }

    /**
     * Builds the id string in the same ";"-joined form as cartSettle, but sends the cart kind as
     * "type".
     */
    private fun deleteCart() {
        val stringBuilder = StringBuilder()
        cartAdapter?.data?.filter { it.isSelect }?.forEachIndexed { index, body ->
            if (index == 0) {
                stringBuilder.append(body.cartId)
            } else {
                stringBuilder.append(";" + body.cartId)
            }
        }
        viewModel?.deleteCart(HashMap<String, String>().apply {
            put("cartIds", stringBuilder.toString())
            put("type", cartType.toString())
        }, this)
    }

    /**
     * Sends one cart id with the new quantity, exactly as the adapter passed it.
     */
    private fun updateCartNum(value: CartListData.Body, amount: String) {
        viewModel?.updateNum(HashMap<String, String>().apply {
            put("cartId", value.cartId.toString())
            put("num", amount)
            put("type", cartType.toString())
        }, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)
        // A new list resets the bottom bar to zero and hands cartType to the adapter before the
        // data, so rows are bound with the current kind.
        viewModel?.cartListData?.observe(this, Observer { t ->
            t?.data?.let {
                clearBottomViewData()
                cartAdapter?.cartType = cartType
                cartAdapter?.refreshData(it)
            }
        })
        // A settlement result opens the confirm-order screen with that data and the constant 2.
        viewModel?.cartSettleData?.observe(this, Observer { t: CartSettleData? ->
            t?.let {
                ConfirmOrderActivity.start(activity, it, 2)
            }
        })
        // A delete or a quantity change triggers a full reload instead of editing the list in
        // place.
        viewModel?.isDelete?.observe(this, Observer {
            getCartList()
        })
        viewModel?.updateNum?.observe(this, Observer {
            getCartList()
        })
        // Shared end of a request: it hides the spinner, shows the empty label when the adapter
        // has no items, and stops the pull-to-refresh animation.
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
            requireView().findViewById<TextView>(R.id.tv_no_content)?.visibility = if ((cartAdapter?.itemCount ?: 0) > 0) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endRefreshing()
        })
    }

    /**
     * Runs after each item's select toggle. Select-all is set only when no unselected line exists,
     * so an empty list shows it as selected. The totals sum price × num over the selected lines;
     * for example, 2 × 12.50 plus 1 × 3 gives 28.00 and a count of 3.
     */
    private fun refreshBottomViewData() {
        //刷新全选
        requireView().findViewById<TextView>(R.id.btn_select_all)?.apply {
            isSelected = null == cartAdapter?.data?.find { !it.isSelect }
        }

        var totalPrice = BigDecimal.ZERO
        var totalNum = 0
        cartAdapter?.data?.filter { it.isSelect }?.forEach {
            totalPrice = totalPrice.add(it.price.multiply(BigDecimal(it.num)))
            totalNum += it.num
        }
        // A cartType other than 1 or 2 leaves the price text unchanged.
        when (cartType) {
            1 -> requireView().findViewById<TextView>(R.id.tv_price_sun)?.text = "¥" + totalPrice.toPlainString()
            2 -> requireView().findViewById<TextView>(R.id.tv_price_sun)?.text = totalPrice.toPlainString() + getString(R.string.integral)
        }
        requireView().findViewById<TextView>(R.id.btn_go_pay)?.text = String.format(getString(R.string.go_buy), totalNum)
    }

    /**
     * Zeroes the bar without touching the item flags. Callers pair it with clearListSelect where
     * the items must be cleared too.
     */
    private fun clearBottomViewData() {
        requireView().findViewById<TextView>(R.id.btn_select_all)?.apply {
            isSelected = false
        }

        when (cartType) {
            1 -> requireView().findViewById<TextView>(R.id.tv_price_sun)?.text = "¥" + BigDecimal.ZERO.toPlainString()
            2 -> requireView().findViewById<TextView>(R.id.tv_price_sun)?.text = BigDecimal.ZERO.toPlainString() + getString(R.string.integral)
        }

        requireView().findViewById<TextView>(R.id.btn_go_pay)?.text = String.format(getString(R.string.go_buy), 0)
    }

    /**
     * Does the same sum as refreshBottomViewData but over every line, because setAllListSelect
     * marks them all right after this.
     */
    private fun setAllSelectBottomViewData() {
        requireView().findViewById<TextView>(R.id.btn_select_all)?.apply {
            isSelected = true
        }
        var totalPrice = BigDecimal.ZERO
        var totalNum = 0
        cartAdapter?.data?.forEach {
            totalPrice = totalPrice.add(it.price.multiply(BigDecimal(it.num)))
            totalNum += it.num
        }
        when (cartType) {
            1 -> requireView().findViewById<TextView>(R.id.tv_price_sun)?.text = "¥" + totalPrice.toPlainString()
            2 -> requireView().findViewById<TextView>(R.id.tv_price_sun)?.text = totalPrice.toPlainString() + getString(R.string.integral)
        }
        requireView().findViewById<TextView>(R.id.btn_go_pay)?.text = String.format(getString(R.string.go_buy), totalNum)
    }

    /**
     * notifyDataSetChanged redraws every row so the checkboxes match the cleared flags.
     */
    private fun clearListSelect() {
        cartAdapter?.data?.forEach {
            it.isSelect = false
        }
        cartAdapter?.notifyDataSetChanged()
    }

    /**
     * Marks every item selected in place and redraws every row.
     */
    private fun setAllListSelect() {
        cartAdapter?.data?.forEach {
            it.isSelect = true
        }
        cartAdapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cart
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return true
    }

    /**
     * The pull-down reload hides the animation through the isComplete observer.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getCartList()
    }

    /**
     * Highlights only the tab whose id matches view; a null view leaves both tabs unhighlighted.
     */
    private fun selectProductType(view: View?) {
        requireView().findViewById<TextView>(R.id.btn_normal_product)?.isSelected = view?.id == R.id.btn_normal_product
        requireView().findViewById<TextView>(R.id.btn_integral_product)?.isSelected = view?.id == R.id.btn_integral_product
    }

    private fun initToolbar(view: View) {
        SizeUtil.resetCustomStatusBarHeight(App.appContext, requireView().findViewById<View>(R.id.v_custom_status_bar))
        requireView().findViewById<TextView>(R.id.btn_edit)?.setOnClickListener {
            // Toggles on the button's current label. Entering edit mode hides group_go_buy and
            // leaving it shows the group again. Both directions clear the selection and the
            // totals.
            when (requireView().findViewById<TextView>(R.id.btn_edit)?.text.toString()) {
                getString(R.string.edit) -> {
                    requireView().findViewById<Group>(R.id.group_go_buy)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.btn_edit)?.text = getString(R.string.complete)
                    clearBottomViewData()
                    clearListSelect()
                }
                getString(R.string.complete) -> {
                    requireView().findViewById<Group>(R.id.group_go_buy)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.btn_edit)?.text = getString(R.string.edit)
                    clearBottomViewData()
                    clearListSelect()
                }
            }
        }
        // Tapping the tab that is already selected does nothing. Otherwise it switches the
        // highlight, sets cartType and reloads that kind's cart with the spinner.
        requireView().findViewById<TextView>(R.id.btn_normal_product)?.setOnClickListener {
            val isSelect = requireView().findViewById<TextView>(R.id.btn_normal_product)?.isSelected ?: false
            if (isSelect) return@setOnClickListener
            requireView().findViewById<TextView>(R.id.btn_normal_product)?.isSelected = true
            requireView().findViewById<TextView>(R.id.btn_integral_product)?.isSelected = false
            UiUtil.showLoading(view.context)
            cartType = 1
            getCartList()
        }
        // Mirrors the normal tab, setting cartType to 2.
        requireView().findViewById<TextView>(R.id.btn_integral_product)?.setOnClickListener {
            val isSelect = requireView().findViewById<TextView>(R.id.btn_integral_product)?.isSelected ?: false
            if (isSelect) return@setOnClickListener
            requireView().findViewById<TextView>(R.id.btn_integral_product)?.isSelected = true
            requireView().findViewById<TextView>(R.id.btn_normal_product)?.isSelected = false
            UiUtil.showLoading(view.context)
            cartType = 2
            getCartList()
        }
    }
}
