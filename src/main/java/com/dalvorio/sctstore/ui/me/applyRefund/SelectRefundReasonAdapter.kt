/*
 * Displays refund reasons as a single-choice list in which each RefundReasonData.Body carries its
 * own isSelect flag. The adapter reads that flag when binding a row and rewrites it when a row's
 * select icon is tapped. refreshData replaces the list and marks the first entry, while addData
 * appends entries without touching the selection.
 */
package com.dalvorio.sctstore.ui.me.applyRefund

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalvorio.sctstore.R

class SelectRefundReasonAdapter() : RecyclerView.Adapter<SelectRefundReasonAdapter.ItemViewHolder>() {

    var data = mutableListOf<RefundReasonData.Body>()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<RefundReasonData.Body>) {
        data.clear()
        data.addAll(value)
        // On an empty list firstOrNull gives null, so nothing is marked and no error occurs.
        data.firstOrNull()?.isSelect = true
        notifyDataSetChanged()
    }

    fun addData(value: List<RefundReasonData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_refund_reason,
                parent, false)
        return ItemViewHolder(view)

    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        holder.tvName.text = item.content
        holder.btnSelect.isSelected = item.isSelect
        holder.btnSelect.setOnClickListener {

            // Tapping the row that is already selected does nothing, which avoids a needless full
            // redraw.
            if (holder.btnSelect.isSelected) return@setOnClickListener

            // Tapping position 2 in a list of four sets the flags to false, false, true, false.
            // The captured position stays valid because notifyDataSetChanged rebinds every row.
            data.forEachIndexed { index, body ->
                body.isSelect = index == position
            }

            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = data.size

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val btnSelect = itemView.findViewById<ImageView>(R.id.btn_select)
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }
}
