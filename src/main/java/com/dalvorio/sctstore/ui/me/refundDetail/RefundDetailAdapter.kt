/*
 * Shows the products of one after-sale request in a RecyclerView, each row with image, name,
 * quantity and price. Rows come in through refreshData, which replaces the list, or addData, which
 * appends to it. Each call redraws the whole list.
 */
package com.dalvorio.sctstore.ui.me.refundDetail

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.refundDetail.RefundDetailData.Product

class RefundDetailAdapter(val activity: Activity) : RecyclerView.Adapter<RefundDetailAdapter.ItemViewHolder>() {

    /**
     * Backing rows, changed in place by refreshData and addData, which both notify the adapter
     * afterwards.
     */
    var data: MutableList<Product> = mutableListOf()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<Product>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing or removing duplicates.
     */
    fun addData(value: List<Product>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_refund_detail, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        Glide.with(activity).load(item.icon).into(holder.ivProduct)
        holder.tvName.text = item.name
        // Quantity follows the localized amount label.
        holder.tvAmount.text = "${activity.getString(R.string.amount_and_colon)}${item.num}"
        // toPlainString avoids exponent notation, so a price of 1E+2 shows as ¥100.
        holder.tvPrice.text = "¥${item.price.toPlainString()}"
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)

        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)
        val tvStandard: TextView = itemView.findViewById(R.id.tv_standard)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)

    }
}
