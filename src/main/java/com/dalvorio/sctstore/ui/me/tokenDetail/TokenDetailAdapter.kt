/*
 * Holds the token detail rows for the list and binds each row's remark, time and amount into an
 * inflated item layout. The activity fills it through refreshData for the first page and addData
 * for later pages. The backing list belongs to the adapter, and both methods copy the given
 * elements into it.
 */
package com.dalvorio.sctstore.ui.me.tokenDetail

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

class TokenDetailAdapter : RecyclerView.Adapter<TokenDetailAdapter.ItemViewHolder>() {
    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    var data: MutableList<TokenDetailData.Body> = mutableListOf()

    var onItemClickListener: TokenDetailAdapter.OnItemClickListener? = null

    /**
     * Clears and refills the same list object, so a list passed in is never kept as the backing
     * store.
     */
    fun refreshData(value: MutableList<TokenDetailData.Body>) {
        data.clear()
        data.addAll(value)
        // Rebinds every row, since no range of positions is tracked.
        notifyDataSetChanged()
    }

    fun addData(value: MutableList<TokenDetailData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TokenDetailAdapter.ItemViewHolder {
        // attachToRoot is false so the parent supplies layout params while the RecyclerView does
        // the attaching.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_integral_detail, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: TokenDetailAdapter.ItemViewHolder, position: Int) {
        val body = data[position]
        // A null field leaves that TextView blank.
        holder.tvTitle.text = body.remark
        holder.tvTime.text = body.time
        holder.tvMoney.text = body.amount
    }

    override fun getItemCount(): Int = data.size

    /**
     * Looks up the three TextViews once per inflated view so binding does no repeated searches.
     */
    class ItemViewHolder : RecyclerView.ViewHolder {
        val tvTitle: TextView
        val tvTime: TextView
        val tvMoney: TextView

        constructor(itemView: View) : super(itemView) {
            tvTitle = itemView.findViewById(R.id.tv_title)
            tvTime = itemView.findViewById(R.id.tv_time)
            tvMoney = itemView.findViewById(R.id.tv_money)
        }
    }
}
