/*
 * Binds information items into RecyclerView rows that show title, content and time, backed by one
 * mutable list. refreshData replaces that list and addData appends to it, and both redraw every
 * row. A tap on a row's see-detail view passes the item's id as a string to the listener.
 */
package com.dalvorio.sctstore.ui.information

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvorio.sctstore.R

class InformationAdapter : RecyclerView.Adapter<InformationAdapter.ItemViewHolder>() {

    var data: MutableList<InformationListData.Body> = mutableListOf()

    var onItemClickListener: OnItemClickListener? = null

    /**
     * Clears the list before adding, so the list is replaced rather than extended, and an empty
     * value empties the list.
     */
    fun refreshData(value: List<InformationListData.Body>) {
        this.data.clear()
        this.data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the current items, then redraws every row, not just the new ones.
     */
    fun addData(value: List<InformationListData.Body>) {
        this.data.addAll(value)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_information, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        holder.tvTitle.text = item.title
        holder.tvContent.text = item.content
        holder.tvTime.text = item.time

        // The listener is set again on each bind and captures the item bound here. While
        // onItemClickListener is null, taps do nothing.
        holder.btnSeeDetail.setOnClickListener {
            this.onItemClickListener?.onSeeDetailClick(item.id.toString())
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)

        val tvContent: TextView = itemView.findViewById(R.id.tv_content)

        val tvTime: TextView = itemView.findViewById(R.id.tv_time)

        val btnSeeDetail: TextView = itemView.findViewById(R.id.btn_see_detail)

    }

    interface OnItemClickListener{
        fun onSeeDetailClick(value:String)
    }
}
