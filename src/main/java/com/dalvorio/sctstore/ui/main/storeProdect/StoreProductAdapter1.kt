/*
 * Binds a list of ProductListData.Body items to product cards in a RecyclerView and forwards card
 * taps and add-to-cart taps to an OnItemClickListener that the owner sets. refreshData replaces
 * the whole list, while addData appends to it, for example for a further page of results. Both
 * redraw every row.
 */
package com.dalvorio.sctstore.ui.main.storeProdect

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.main.inlandProduct.ProductListData

class StoreProductAdapter1(val activity: BaseActivity) : RecyclerView.Adapter<StoreProductAdapter1.ItemViewHolder>() {
    /**
     * Backing list read by onBindViewHolder and getItemCount; it is changed only through
     * refreshData and addData so the adapter is always notified.
     */
    var data: MutableList<ProductListData.Body> = arrayListOf()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<ProductListData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<ProductListData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_store1, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Holders are reused, so every field and both click listeners are set again on each bind to
     * avoid showing values left over from another item.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        data[position].run {
            Glide.with(activity).load(icon).into(holder.ivProduct)
            // For merchantId 0 the name gets two leading spaces and the first one is replaced by
            // the ziying drawable, e.g. "Tea" becomes icon, space, "Tea"; the second space
            // separates the icon from the text.
            if (merchantId == 0) {
                val spannableString = SpannableString("  " + name)
                val imageSpan = ImageSpan(activity, R.drawable.ziying, ImageSpan.ALIGN_BASELINE)
                spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                holder.tvName.text = spannableString
            } else {
                holder.tvName.text = name
            }
            // toPlainString writes the price without an exponent, so a value such as 1E+2 is shown
            // as ¥100.
            holder.tvPrice.text = "¥" + price.toPlainString()
            // With no evaluations, the good-rate view is made INVISIBLE rather than GONE, so it
            // keeps its space and the card layout does not shift.
            if (num > 0) {
                holder.tvEvaluateGood.visibility = View.VISIBLE
                holder.tvEvaluateNum.text = String.format(activity.getString(R.string.number_evaluate), num.toString())
                holder.tvEvaluateGood.text = rate + activity.getString(R.string.good_evaluate_rate)
            } else {
                holder.tvEvaluateGood.visibility = View.INVISIBLE
                holder.tvEvaluateNum.text = activity.getString(R.string.no_evaluate)
            }
            holder.clContainer.setOnClickListener {
                // Inside run, this is the bound Body, so the listener receives the item shown in
                // this row.
                onItemClickListener?.onContainerClick(this)
            }
            holder.btnAddCart.setOnClickListener {
                onItemClickListener?.onAddCartClick(this)
            }

        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Looks up every child view once when the holder is created, so binding does not repeat
     * findViewById for each row.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvDiscountsTag: TextView = itemView.findViewById(R.id.tv_discounts_tag)
        val tvEvaluateNum: TextView = itemView.findViewById(R.id.tv_evaluate_num)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val tvEvaluateGood: TextView = itemView.findViewById(R.id.tv_evaluate_good)
        val btnAddCart: ImageView = itemView.findViewById(R.id.btn_add_shopping_cart)
        val fblContainer: FlexboxLayout = itemView.findViewById(R.id.fbl_container)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    /**
     * Implemented by the adapter's owner; both callbacks receive the data item of the row that was
     * tapped.
     */
    interface OnItemClickListener {
        fun onAddCartClick(value: ProductListData.Body)
        fun onContainerClick(value: ProductListData.Body)
    }
}
