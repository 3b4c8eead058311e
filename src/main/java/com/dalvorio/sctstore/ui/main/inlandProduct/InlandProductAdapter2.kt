/*
 * Shows a list of ProductListData.Body as RecyclerView rows inflated from item_product_store2.
 * refreshData replaces the list and addData appends to it, and each call redraws all rows.
 * onBindViewHolder loads the icon with Glide, puts an inline drawable before the names of rows
 * with merchantId 0, and fills in the price and rating text. A tap on the row goes to
 * onItemClickListener, and nothing happens while that listener is null.
 */
package com.dalvorio.sctstore.ui.main.inlandProduct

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
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity

class InlandProductAdapter2(val activity: BaseActivity) : RecyclerView.Adapter<InlandProductAdapter2.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    /**
     * Read by position during binding; direct edits that bypass refreshData or addData must be
     * followed by a notify call.
     */
    var data: MutableList<ProductListData.Body> = ArrayList()

    fun refreshData(value: List<ProductListData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * New items go after the existing ones, and every row is rebound, not just the added range.
     */
    fun addData(value: List<ProductListData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_store2, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]
        Glide.with(activity)
                .load(body.icon)
                .into(holder.ivProduct)

        //是否是自营还是商家
        if (body.merchantId == 0) {
            // The span from index 0 to 1 swaps the first space for the drawable, and the second
            // space separates it from the name.
            val builder = SpannableString("  ${body.name}")
            builder.setSpan(ImageSpan(activity, R.drawable.ziying, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.tvName.text = builder
        } else {
            holder.tvName.text = body.name
        }

        holder.tvPrice.text = "¥${body.price.toPlainString()}"

        //评价信息展示与否
        if (body.num > 0) {
            // Visibility and count text are set in both branches, so a reused holder shows only
            // this row's rating state; INVISIBLE still reserves the view's space.
            holder.tvEvaluateGood.visibility = View.VISIBLE
            holder.tvEvaluateNum.text = String.format(activity.getString(R.string.number_evaluate), body.num.toString())
            holder.tvEvaluateGood.text = body.rate + activity.getString(R.string.good_evaluate_rate)
        } else {
            holder.tvEvaluateGood.visibility = View.INVISIBLE
            holder.tvEvaluateNum.text = activity.getString(R.string.no_evaluate)
        }

        //点击事件
        holder.clContainer.setOnClickListener {
            // Set again on each bind, so the lambda holds the body now shown rather than one from
            // the holder's earlier position.
            onItemClickListener?.onContainerClick(body)
        }
    }

    override fun getItemCount() = data.size

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val tvDiscountsTag: TextView = itemView.findViewById(R.id.tv_discounts_tag)
        val tvEvaluateNum: TextView = itemView.findViewById(R.id.tv_evaluate_num)
        val tvEvaluateGood: TextView = itemView.findViewById(R.id.tv_evaluate_good)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    interface OnItemClickListener {
        fun onContainerClick(value: ProductListData.Body)
    }
}
