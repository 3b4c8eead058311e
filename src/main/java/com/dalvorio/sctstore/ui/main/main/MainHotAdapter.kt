/*
 * Shows hot products as rows, one per MainData.BodyHot with image, name and price, and passes taps
 * to an optional listener. setData and refreshData replace the list, and addData appends to it;
 * each of them rebinds every row. If onItemClickListener is null, taps do nothing.
 */
package com.dalvorio.sctstore.ui.main.main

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
import com.dalvorio.sctstore.base.BaseFragment

class MainHotAdapter(
    val activity: Activity?,
    val fragment: BaseFragment
) : RecyclerView.Adapter<MainHotAdapter.ItemViewHolder>() {
    /**
     * Backs every row, since getItemCount and onBindViewHolder both read it, so change it only
     * through the methods below, which notify the view.
     */
    val data = mutableListOf<MainData.BodyHot>()
    fun setData(value: List<MainData.BodyHot>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun refreshData(value: List<MainData.BodyHot>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing items without clearing them, and notifyDataSetChanged then
     * rebinds all rows, not only the new ones.
     */
    fun addData(value: List<MainData.BodyHot>) {
        data.addAll(value)
        notifyDataSetChanged()
    }
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onAddClick(value: MainData.BodyHot)
        fun onItemClick(value: MainData.BodyHot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_main_hot_child, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val hot = data[position]
        // Glide.with(fragment) ties the image load to the fragment's lifecycle.
        Glide.with(fragment)
            .load(hot.icon)
            .into(holder.ivProduct)
        holder.tvName.text = hot.name
        // toPlainString keeps a BigDecimal out of exponent form, so 1E+3 shows as ¥1000 and 12.50
        // shows as ¥12.50.
        holder.tvPrice.text = "¥${hot.price.toPlainString()}"
        // The listeners are set again on every bind, so a recycled holder reports the item now at
        // its position.
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onItemClick(hot)
        }
        holder.btnAddCart.setOnClickListener {
            onItemClickListener?.onAddClick(hot)
        }
    }


    override fun getItemCount(): Int = data.size

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_logo)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val btnAddCart: ImageView = itemView.findViewById(R.id.btn_add_shopping_cart)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }
}
