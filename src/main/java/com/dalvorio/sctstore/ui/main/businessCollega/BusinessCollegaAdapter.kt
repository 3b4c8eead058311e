/*
 * Shows list rows in a RecyclerView, each bound from one Body in data to its title, content and
 * time views. refreshData replaces the rows and addData appends to them, and each redraws every
 * row. Tapping a row's see-detail view passes that row's id as a string to the optional listener.
 */
package com.dalvorio.sctstore.ui.main.businessCollega

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

class BusinessCollegaAdapter : RecyclerView.Adapter<BusinessCollegaAdapter.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    var data: MutableList<BusinessCollegaListData.Body> = ArrayList()

    /**
     * Clears before adding so the list ends up equal to value; notifyDataSetChanged redraws
     * everything because no changed positions are tracked.
     */
    fun refreshData(value: List<BusinessCollegaListData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows, e.g. 10 rows plus a page of 10 gives 20.
     */
    fun addData(value: List<BusinessCollegaListData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusinessCollegaAdapter.ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_information, parent, false)
        return BusinessCollegaAdapter.ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: BusinessCollegaAdapter.ItemViewHolder, position: Int) {

        val body = data[position]

        with(holder) {
            tvTitle.text = body.title
            tvContent.text = body.content
            tvTime.text = body.time

            // The listener is read at click time, so one set after binding still receives the
            // click; while it is null the tap does nothing.
            btnSeeDetail.setOnClickListener { onItemClickListener?.onSeeDetailClick(body.id.toString()) }
        }
    }

    override fun getItemCount() = data.size


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val btnSeeDetail: TextView = itemView.findViewById(R.id.btn_see_detail)
    }

    interface OnItemClickListener {
        fun onSeeDetailClick(value: String)
    }
}
