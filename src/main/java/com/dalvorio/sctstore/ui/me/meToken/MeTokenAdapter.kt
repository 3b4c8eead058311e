/*
 * Binds MeTokenData.BodyItem entries to rows of item_integral_detail, showing each item's remark,
 * time and amount. refreshData swaps the whole backing list while addData appends to it; both
 * redraw every row with notifyDataSetChanged, and getItemCount follows the list's size.
 */
package com.dalvorio.sctstore.ui.me.meToken

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

class MeTokenAdapter : RecyclerView.Adapter<MeTokenAdapter.ItemViewHolder>() {

    /**
     * Public and mutable; changing it directly skips the notify call that both update methods
     * make.
     */
    var data: MutableList<MeTokenData.BodyItem> = ArrayList()


    /**
     * Clears first, so the list becomes exactly value; an empty value empties the list.
     */
    fun refreshData(value: List<MeTokenData.BodyItem>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so passing the same items twice shows them twice.
     */
    fun addData(value: MutableList<MeTokenData.BodyItem>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvMoney: TextView = itemView.findViewById(R.id.tv_money)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_integral_detail, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]
        holder.tvTitle.text = body.remark
        holder.tvTime.text = body.time
        holder.tvMoney.text = body.amount
    }

    override fun getItemCount(): Int {
        return data.size
    }


    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onContainerClick(value: String)

    }
}
