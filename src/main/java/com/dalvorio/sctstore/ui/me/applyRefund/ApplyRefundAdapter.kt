/*
 * Shows the products of an order as RecyclerView rows, each inflated from the order-detail item
 * layout. Callers replace or extend the backing list, and each bind copies one product's image,
 * name, spec, price and count into the views that the holder caches.
 */
package com.dalvorio.sctstore.ui.me.applyRefund

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailData

class ApplyRefundAdapter(val activity: Activity) :
    RecyclerView.Adapter<ApplyRefundAdapter.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    var data: MutableList<OrderDetailData.Product> = ArrayList()

    /**
     * Replaces the whole list and redraws every row, so passing an empty list clears the view.
     */
    fun refreshData(value: List<OrderDetailData.Product>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the current rows and keeps duplicates; the full redraw also rebinds rows that
     * did not change.
     */
    fun addData(value: List<OrderDetailData.Product>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_order_detail, parent, false
        )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        data[position].run {
            Glide.with(activity).load(icon).into(holder.ivProduct)
            holder.tvName.text = name
            // Rows are recycled, so each branch must set visibility. INVISIBLE rather than GONE
            // keeps the spec line's space, so rows keep the same height.
            if (!goodsSku.isNullOrEmpty()) {
                holder.tvStandard.visibility = View.VISIBLE
                holder.tvStandard.text = goodsSku
            } else {
                holder.tvStandard.visibility = View.INVISIBLE
            }
            // The price is written without exponent notation behind a yuan sign, so 12.50 shows as
            // ¥12.50, and a count of 3 shows as x3.
            holder.tvPrice.text = "¥${price.toPlainString()}"
            holder.tvAmount.text = "x$num"
        }
    }


    override fun getItemCount(): Int = data.size


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvStandard: TextView = itemView.findViewById(R.id.tv_standard)
        val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_product_price)
    }
}
