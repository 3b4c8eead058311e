/*
 * Shows rights users in a RecyclerView, inflating one row per entry of data. refreshData replaces
 * the list and addData appends to it. Both redraw every row with notifyDataSetChanged.
 */
package com.dalvorio.sctstore.ui.me.equitiesList

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvorio.sctstore.R

class MeEquitiesListAdapter : RecyclerView.Adapter<MeEquitiesListAdapter.ItemViewHolder>() {
    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    var onItemClickListener: OnItemClickListener? = null
    /**
     * The list is public and mutable, so changing it without a notify call leaves the shown rows
     * out of sync.
     */
    var data: MutableList<EquitiesListData.User> = mutableListOf()
    fun refreshData(value: List<EquitiesListData.User>) {
        // Clearing first means that passing this adapter's own data list empties it before the
        // copy.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<EquitiesListData.User>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_equities_list, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * The nick-name view receives account, and the account view receives levelContent. A null
     * field sets empty text.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        holder.tvNickName.text = item.account
        holder.tvAccount.text = item.levelContent
        holder.tvActivatedTime.text = item.time
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Each row looks up its three views once, so binding does not search the row again.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNickName: TextView = itemView.findViewById(R.id.tv_nick_name)
        val tvAccount: TextView = itemView.findViewById(R.id.tv_account)
        val tvActivatedTime: TextView = itemView.findViewById(R.id.tv_activated_time)
    }

}
