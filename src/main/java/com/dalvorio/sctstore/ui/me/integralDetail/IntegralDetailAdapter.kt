/*
 * Binds integral record rows (type text, time and integral amount) into item_integral_detail
 * views. refreshData replaces the backing list and addData extends it, and each triggers a full
 * redraw. getItemCount reads the same list, so a direct change to data shows only after a notify
 * call.
 */
package com.dalvorio.sctstore.ui.me.integralDetail

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

class IntegralDetailAdapter : RecyclerView.Adapter<IntegralDetailAdapter.ItemViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Public and mutable; IntegralDetailActivity reads its size through itemCount to toggle the
     * empty label.
     */
    var data = mutableListOf<IntegralDetailData.Body>()

    fun refreshData(value: List<IntegralDetailData.Body>) {
        // Clearing first leaves the list holding exactly value, so an empty value empties it.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<IntegralDetailData.Body>) {
        data.addAll(value)
        // Redraws every row rather than only the appended range.
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_integral_detail, parent, false))
    }


    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // position always falls inside data because getItemCount returns data.size.
        data[position].let {
            holder.tvTitle.text = it.typeContent
            holder.tvTime.text = it.time
            holder.tvMoney.text = it.integral
        }

    }

    override fun getItemCount(): Int = data.size

    /**
     * ViewHolder
     */
    class ItemViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused each time it is rebound.
         */
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvMoney: TextView = itemView.findViewById(R.id.tv_money)
    }
}
