/*
 * Renders each bank as a row showing its name and forwards row taps to an optional listener. The
 * list lives in data, which refreshData replaces and addData appends to, each followed by a full
 * notifyDataSetChanged. The activity also reads the size of data to decide its empty state.
 */
package com.dalvorio.sctstore.ui.me.selectBank

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.selectBank.BankListData.Body

class SelectBankAdapter :
    RecyclerView.Adapter<SelectBankAdapter.ItemViewHolder>() {
    interface OnItemClickListener {
        fun onContainerClick(value: BankListData.Body)
    }

    /**
     * With no listener set, taps do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    var data = mutableListOf<Body>()
    fun refreshData(value: List<Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_logistics_company, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]
        holder.tvName.text = body.bankname
        // The click handler captures this position's bank at bind time, so a recycled row reports
        // the bank it was last bound to.
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(body)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }
}
