/*
 * Binds logistics-company entries to list rows and reports a tapped row's name through a listener.
 * Entries are held in data. refreshData replaces them and addData extends them, and each call
 * redraws the whole list.
 */
package com.dalvorio.sctstore.ui.me.selectLogisticsCompany

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

class SelectLogisticsCompanyAdapter : RecyclerView.Adapter<SelectLogisticsCompanyAdapter.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    var data: MutableList<LogisticsCompanyData.Body> = mutableListOf()

    /**
     * Clears the list and then copies in the given entries, so later changes to the caller's list
     * do not reach the adapter.
     */
    fun refreshData(value: List<LogisticsCompanyData.Body>) {
        this.data.clear()
        this.data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows without filtering duplicates.
     */
    fun addData(value: List<LogisticsCompanyData.Body>) {
        this.data.addAll(value)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemHolderView: View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_select_logistics_company, parent, false)
        return ItemViewHolder(itemHolderView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val logisticsCompanyData = data[position]

        // A null name leaves the row's text empty.
        holder.tvName.text = logisticsCompanyData.name

        holder.clContainer.setOnClickListener {
            // Calling toString on a null name produces the text "null", which is then passed to
            // the listener.
            onItemClickListener?.onContainerClick(logisticsCompanyData.name.toString())
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)

        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }
}
