/*
 * Builds a bottom sheet with the product image, spec rows, price, stock and quantity. Selections
 * live in each sku's selectValue, shared with the adapter. Every chip tap calls refreshPrice,
 * which recomputes price, stock and the spec text and clamps the quantity. The add button
 * validates the choice and forwards attrs, quantity and price. Dismissing by any route reports the
 * attrs through onCloseClick.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailData
import com.dalvorio.sctstore.ui.main.productDetail.SelectProductStandardAdapter
import java.math.BigDecimal

/**
 * Spec and quantity picker of the product detail. The chosen values are joined with "," (the cart's
 * attrs format); when all rows are chosen, the skuAttrs entry with that attr gives price and stock.
 * productType 1 (member goods) only picks the spec: its button just closes the dialog.
 */
class SelectProductStandardDialog(context: Context, val data: ProductDetailData?, val productType: Int) :
    Dialog(context, R.style.DialogStyle) {

    interface OnAddCartClickListener {
        fun onCloseClick(attrs: String)
        fun onAddCartClick(attrs: String, num: String, addPrice: BigDecimal)
    }

    /**
     * This is optional; when it is unset, both the add report and the close report are dropped.
     */
    private var onAddCartClickListener: OnAddCartClickListener? = null
    /**
     * This is empty when data or its skus are null, which leaves no rows and lets every all-chosen
     * check pass.
     */
    private val skus = data?.data?.skus ?: arrayListOf()
    /**
     * The quantity starts at 1 and never goes below 1. When stock parses to a positive number, it
     * is kept at most that stock.
     */
    private var num = 1
    private var price = BigDecimal.ZERO
    /**
     * Stock is kept as server text; a null or non-numeric value lifts the quantity cap.
     */
    private var stock: String? = null

    fun setOnAddCartClickListener(l: OnAddCartClickListener) {
        onAddCartClickListener = l
    }

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_product_standard)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp

        // Preselect from the attr last written back, the way the adapter marks its chips.
        val attr = (data?.data?.attr ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        for (sku in skus) {
            // For each row, the first value that matches any token of attr, ignoring case, becomes
            // the selection. For example, attr "Red, XL" selects Red and XL in their rows, and
            // rows with no match stay empty.
            sku.selectValue = sku.attrValue.firstOrNull { value -> attr.any { it.equals(value, true) } } ?: ""
        }
        val adapter = SelectProductStandardAdapter(context)
        adapter.onItemClickListener = object : SelectProductStandardAdapter.OnItemClickListener {
            override fun onItemClick() {
                refreshPrice()
            }
        }
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
        adapter.refreshData(skus, attr)

        val image = data?.data?.imgs?.firstOrNull() ?: data?.data?.descPic?.firstOrNull()
        findViewById<ImageView>(R.id.iv_product_image)?.let { Glide.with(context).load(image).into(it) }
        // Runs once before any tap, to show the default price and stock.
        refreshPrice()

        findViewById<TextView>(R.id.btn_reduce)?.setOnClickListener {
            if (num > 1) num--
            findViewById<TextView>(R.id.tv_num)?.text = num.toString()
        }
        findViewById<TextView>(R.id.btn_add)?.setOnClickListener {
            val max = stock?.toIntOrNull()
            // With stock "3", taps go 1, 2, 3 and then stop. A null or unparseable stock allows
            // any count.
            if (max == null || num < max) num++
            findViewById<TextView>(R.id.tv_num)?.text = num.toString()
        }
        findViewById<TextView>(R.id.tv_num)?.text = num.toString()
        if (productType == 1) {
            findViewById<View>(R.id.ll_num)?.visibility = View.GONE
            findViewById<Button>(R.id.btn_add_cart)?.text = context.getString(R.string.confirm)
        }

        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_add_cart)?.setOnClickListener {
            if (productType == 1) {
                dismiss()
                return@setOnClickListener
            }
            // The checks run in order: every row chosen, then stock above zero. Only after both
            // does the listener get the attrs, the quantity as text and the unit price.
            if (skus.any { it.selectValue.isNullOrEmpty() }) {
                ToastUtil.showToast(context, "Please choose a spec")
                return@setOnClickListener
            }
            if (stock?.toIntOrNull()?.let { it <= 0 } == true) {
                ToastUtil.showToast(context, "Out of stock")
                return@setOnClickListener
            }
            onAddCartClickListener?.onAddCartClick(selectedAttrs(), num.toString(), price)
        }
        // Every way of closing (button, back, outside, the host's dismiss after adding) reports the
        // chosen attrs, so the detail screen shows them and buys with them.
        setOnDismissListener { onAddCartClickListener?.onCloseClick(selectedAttrs()) }
    }

    /**
     * Unchosen rows are skipped, so a partial choice gives, for example, "Red" rather than "Red,".
     */
    private fun selectedAttrs(): String =
        skus.mapNotNull { it.selectValue }.filter { it.isNotEmpty() }.joinToString(",")

    private fun refreshPrice() {
        val attrs = selectedAttrs()
        // The sku applies only when all rows are chosen and the joined text equals a skuAttrs
        // attr, ignoring case. Otherwise the price falls back to price for type 1 or sellPrice for
        // the others, and then to zero.
        val skuAttr = if (skus.any { it.selectValue.isNullOrEmpty() }) null
        else data?.data?.skuAttrs?.firstOrNull { it.attr.equals(attrs, true) }
        val defaultPrice = if (productType == 1) data?.data?.price else data?.data?.sellPrice
        price = skuAttr?.sellPrice ?: defaultPrice ?: BigDecimal.ZERO
        // Stock falls back to the product's overall stock in the same way.
        stock = skuAttr?.stock ?: data?.data?.stock
        // Integral goods show points instead of a currency sign.
        findViewById<TextView>(R.id.tv_price)?.text =
            if (productType == 3) "${price.toPlainString()}${context.getString(R.string.integral)}"
            else "\u00a5${price.toPlainString()}"
        findViewById<TextView>(R.id.tv_stock)?.text = "Stock: ${stock ?: ""}"
        findViewById<TextView>(R.id.tv_select_standard)?.text =
            "${context.getString(R.string.product_standard)}$attrs"
        val max = stock?.toIntOrNull()
        // For example, quantity 5 with a new sku stock of 2 drops to 2. A stock of 0 leaves the
        // quantity alone.
        if (max != null && max > 0 && num > max) {
            num = max
            findViewById<TextView>(R.id.tv_num)?.text = num.toString()
        }
    }
}
