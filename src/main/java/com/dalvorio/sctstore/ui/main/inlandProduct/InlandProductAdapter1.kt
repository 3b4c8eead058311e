/*
 * Shows a list of ProductListData.Body as RecyclerView rows. refreshData replaces the list and
 * addData appends to it, and each call redraws every row. onBindViewHolder loads the icon with
 * Glide, puts an inline drawable before the names of rows whose merchantId is 0, and fills in the
 * price and rating text. Taps on a row or its cart button go to onItemClickListener; while it is
 * null, taps do nothing.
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
import com.google.android.flexbox.FlexboxLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity

class InlandProductAdapter1(val activity: BaseActivity) : RecyclerView.Adapter<InlandProductAdapter1.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    /**
     * Backing list that onBindViewHolder reads by position; code that changes it directly, rather
     * than through refreshData or addData, has to call a notify method itself.
     */
    var data: MutableList<ProductListData.Body> = ArrayList()

    /**
     * Replaces the whole list; an empty value leaves zero rows.
     */
    fun refreshData(value: List<ProductListData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the current rows; notifyDataSetChanged then rebinds every row, not only the
     * new ones.
     */
    fun addData(value: List<ProductListData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_inland, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]
        Glide.with(activity)
                .load(body.icon)
                .into(holder.ivProduct)

        //是否是自营还是商家
        if (body.merchantId == 0) {
            // The ImageSpan below covers index 0 to 1, so the first space becomes the drawable and
            // the second keeps a gap before the name, e.g. "Tea" shows as icon, space, "Tea".
            val builder = SpannableString("  ${body.name}")
            builder.setSpan(ImageSpan(activity, R.drawable.ziying, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.tvName.text = builder
        } else {
            holder.tvName.text = body.name
        }

        holder.tvPrice.text = "¥${body.price.toPlainString()}"

        //评价信息展示与否
        if (body.num > 0) {
            // Both branches set the visibility and the count text, so a recycled holder does not
            // keep an earlier row's rating; INVISIBLE keeps the view's space in the layout.
            holder.tvEvaluateGood.visibility = View.VISIBLE
            holder.tvEvaluateNum.text = String.format(activity.getString(R.string.number_evaluate), body.num.toString())
            holder.tvEvaluateGood.text = body.rate + activity.getString(R.string.good_evaluate_rate)
        } else {
            holder.tvEvaluateGood.visibility = View.INVISIBLE
            holder.tvEvaluateNum.text = activity.getString(R.string.no_evaluate)
        }

        //点击事件
        holder.clContainer.setOnClickListener {
            // Listeners are set again on every bind, so each captures this row's body instead of
            // the body a recycled holder showed before.
            onItemClickListener?.onContainerClick(body)
        }
        holder.btnAddCart.setOnClickListener {
            onItemClickListener?.onAddCartClick(body)
        }
    }

    override fun getItemCount() = data.size

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val fblContainer: FlexboxLayout = itemView.findViewById(R.id.fbl_container)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val tvDiscountsTag: TextView = itemView.findViewById(R.id.tv_discounts_tag)
        val tvEvaluateNum: TextView = itemView.findViewById(R.id.tv_evaluate_num)
        val tvEvaluateGood: TextView = itemView.findViewById(R.id.tv_evaluate_good)
        val btnAddCart: ImageView = itemView.findViewById(R.id.btn_add_shopping_cart)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    interface OnItemClickListener {
        fun onContainerClick(value: ProductListData.Body)

        fun onAddCartClick(value: ProductListData.Body)
    }
}
