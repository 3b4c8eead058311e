/*
 * Binds MeEquitiesData.Body items to rows showing a title, time and amount. refreshData replaces
 * the list and addData appends to it, and each redraws every row.
 */
package com.dalvorio.sctstore.ui.me.equities

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvorio.sctstore.R

class MeEquitiesAdapter : RecyclerView.Adapter<MeEquitiesAdapter.ItemViewHolder>() {
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvMoney: TextView = itemView.findViewById(R.id.tv_money)
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    /**
     * getItemCount and onBindViewHolder read this list directly, so edits made from outside need a
     * notify call to show.
     */
    var data: MutableList<MeEquitiesData.Body> = mutableListOf()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<MeEquitiesData.Body>) {
        this.data.clear()
        this.data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<MeEquitiesData.Body>) {
        this.data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_equities,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        data[position].let {
            // toPlainString prints the amount without exponent notation, so a value held as 1E+3
            // appears as 1000.
            holder.tvMoney.text = it.amount.toPlainString()
            holder.tvTime.text = it.time
            holder.tvTitle.text = it.typeContent
        }
    }
}
