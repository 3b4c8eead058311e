/*
 * Shows the top-level classifications as a selectable list, with at most one selected entry after
 * any click. The caller loads the list through refreshData or addData. Each click on a name marks
 * only that entry selected, redraws all rows, and then reports the entry to onItemClickListener.
 * The adapter keeps no selection index of its own: each item's isSelect flag holds the state.
 */
package com.dalvorio.sctstore.ui.main.productClassification

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvorio.sctstore.R

class ProductClassificationLeftAdapter : RecyclerView.Adapter<ProductClassificationLeftAdapter.ItemViewHolder>() {

    /**
     * Holds the same item objects as the caller's list, so isSelect changes made here show on the
     * caller's items too.
     */
    var data = mutableListOf<ProductClassificationData.BodyItem>()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<ProductClassificationData.BodyItem>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends without removing duplicates, and keeps any isSelect flags already set on the new
     * items.
     */
    fun addData(value: List<ProductClassificationData.BodyItem>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_store_two_left, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        holder.tvName.text = item.name
        holder.tvName.isSelected = item.isSelect
        // Using INVISIBLE rather than GONE keeps the tag's space, so row width stays the same when
        // selection moves.
        holder.tvTag.visibility = if (item.isSelect) View.VISIBLE else View.INVISIBLE
        holder.tvName.setOnClickListener {
            // Clicking the already selected row does nothing, so the listener is not called twice
            // for the same entry.
            if (it.isSelected) {
                return@setOnClickListener
            }
            // Only the clicked entry stays selected
            for (index in data.indices) {
                val noCheckItem = data[index]
                // For example, clicking position 2 in a list of four sets the flags to false,
                // false, true, false.
                noCheckItem.isSelect = index == position
            }
            notifyDataSetChanged()
            // Runs after the flags and redraw are updated, so the listener already sees the new
            // selection.
            onItemClickListener?.onContainerClick(item, position)
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvTag: TextView = itemView.findViewById(R.id.tv_tag)
    }

    interface OnItemClickListener {
        fun onContainerClick(value: ProductClassificationData.BodyItem, position: Int)
    }
}
