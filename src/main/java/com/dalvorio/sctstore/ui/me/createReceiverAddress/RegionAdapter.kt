/*
 * Shows region names from CountryData.Body items in a RecyclerView and hands the tapped item to an
 * optional listener. Callers replace the list with refreshData or append to it with addData, and
 * both redraw every row.
 */
package com.dalvorio.sctstore.ui.me.createReceiverAddress

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvorio.sctstore.R

class RegionAdapter : RecyclerView.Adapter<RegionAdapter.RegionViewHolder>() {
    /**
     * getItemCount and onBindViewHolder read this list directly, so a change made from outside
     * must be followed by a notify call before it shows.
     */
    var data: MutableList<CountryData.Body> = mutableListOf()
    var onItemClickListener: OnItemClickListener? = null

    class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_region_name_container)
        val tvRegionName: TextView = itemView.findViewById(R.id.tv_region_name)
    }

    interface OnItemClickListener {
        fun onContainerClick(value: CountryData.Body)
    }

    fun refreshData(value: List<CountryData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<CountryData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        return RegionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_region_name,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        val itemBean = data[position]
        holder.tvRegionName.text = itemBean.name
        // The listener is set again on each bind and captures this position's item, so a recycled
        // holder reports the item it now shows. When no listener is set, taps do nothing.
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(itemBean)
        }
    }
}
