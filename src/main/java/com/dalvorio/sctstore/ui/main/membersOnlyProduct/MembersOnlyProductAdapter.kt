/*
 * RecyclerView adapter that shows one row per product, with an image, a name and a price, and
 * reports row taps to a listener. The adapter owns its list. refreshData replaces the list's
 * contents and addData appends to them, and both redraw every row.
 */
package com.dalvorio.sctstore.ui.main.membersOnlyProduct

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity

class MembersOnlyProductAdapter(val activity: BaseActivity) : RecyclerView.Adapter<MembersOnlyProductAdapter.ItemViewHolder>() {

    var data = mutableListOf<MembersOnlyListData.Body>()
    var onItemClickListener: OnItemClickListener? = null

    /**
     * The given list's items are copied in, so later changes to the caller's list do not reach the
     * adapter.
     */
    fun refreshData(value: MutableList<MembersOnlyListData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: MutableList<MembersOnlyListData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]

        // Glide ties the image load to the activity's lifecycle. A null icon URL gives no product
        // image.
        Glide.with(activity).load(body.icon).into(holder.ivProduct)
        holder.tvName.text = body.name
        // toPlainString avoids scientific notation. For example, a price of 1E+2 shows as "¥100".
        holder.tvPrice.text = "¥" + body.price.toPlainString()
        // The listener is set again on every bind, so a recycled row always reports the product it
        // currently shows. Taps are ignored while no listener is assigned.
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(body)
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_members_only_product, parent, false))

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
    }

    interface OnItemClickListener {
        fun onContainerClick(value: MembersOnlyListData.Body)
    }
}
