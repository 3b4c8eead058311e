/*
 * Shows the products of an order under confirmation in a RecyclerView, one row per product with
 * image, name, price and quantity. Callers replace the list with refreshData or append to it with
 * addData, and each call redraws every row through notifyDataSetChanged. Set isMall before rows
 * are bound, because it picks the price format for each row.
 */
package com.dalvorio.sctstore.ui.main.confirmOrder

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.cart.cart.CartSettleData

class ConfirmOrderAdapter(val activity: Activity) :
    RecyclerView.Adapter<ConfirmOrderAdapter.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    var data: MutableList<CartSettleData.Product> = mutableListOf()
    /**
     * Chooses the price format in onBindViewHolder: 1 or 2 shows a yen price, 3 shows the price
     * followed by the integral string. Any other value, including the default -1, leaves tvPrice
     * untouched.
     */
    var isMall = -1

    fun refreshData(value: List<CartSettleData.Product>) {
        // Clearing first makes the adapter show exactly value; the elements are copied into data,
        // so later changes to the caller's list do not reach the adapter.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<CartSettleData.Product>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_confirm_order, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        data[position].let {
            Glide.with(activity)
                .load(it.icon)
                .into(holder.ivProduct)
            holder.tvName.text = it.name

            when (isMall) {
                // A price of 12.50 is shown as "¥12.50"; toPlainString never uses scientific
                // notation.
                1 -> holder.tvPrice.text = "¥${it.price.toPlainString()}"
                2 -> holder.tvPrice.text = "¥${it.price.toPlainString()}"
                3 -> holder.tvPrice.text = "${it.price.toPlainString()}${activity.getString(R.string.integral)}"
                else -> {
                }
            }

            holder.tvAmount.text = "x${it.num}"
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct = itemView.findViewById<ImageView>(R.id.iv_product)
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val tvPrice = itemView.findViewById<TextView>(R.id.tv_price)
        val tvAmount = itemView.findViewById<TextView>(R.id.tv_amount)
        val fblContainer = itemView.findViewById<FlexboxLayout>(R.id.fbl_container)
        val clContainer = itemView.findViewById<ConstraintLayout>(R.id.cl_container)
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }
}
