/*
 * Shows second-level categories, each as a titled row holding a nested three-column grid of its
 * third-level entries. Binding a row builds a fresh ProductClassificationRightAdapter, fills it
 * from the entry's thridClass list and forwards its clicks upward together with the owning
 * second-level entry. The outer listener therefore learns both levels of a tap. Data arrives
 * through refreshData or addData, which redraw every row.
 */
package com.dalvorio.sctstore.ui.main.productClassification

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

class ProductClassificationRightParentAdapter(val activity: Activity) :
    RecyclerView.Adapter<ProductClassificationRightParentAdapter.ItemViewHolder>() {

    var data: MutableList<ProductClassificationData.BodyItemChild> = mutableListOf()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<ProductClassificationData.BodyItemChild>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<ProductClassificationData.BodyItemChild>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_store_two_right_parent,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val child = data[position]
        holder.tvName.text = child.name
        // A new layout manager and adapter are created on every bind, so a recycled row drops its
        // old grid and shows only the current entry's items.
        holder.rvList.layoutManager = GridLayoutManager(activity, 3)
        val adapter = ProductClassificationRightAdapter(activity)
        adapter.onItemClickListener = object :
            ProductClassificationRightAdapter.OnItemClickListener {
            override fun onContainerClick(value: ProductClassificationData.BodyItemThird) {
                // Uses the child captured in this bind, so a tap in a nested grid reports the
                // second-level entry that row was last bound to.
                onItemClickListener?.onContainerClick(child, value)
            }
        }
        holder.rvList.adapter = adapter
        adapter.refreshData(child.thridClass)
    }

    override fun getItemCount() = data.size

    interface OnItemClickListener {
        fun onContainerClick(
            value: ProductClassificationData.BodyItemChild,
            third: ProductClassificationData.BodyItemThird
        )
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_two_type_title)
        val rvList: RecyclerView = itemView.findViewById(R.id.rv_list)
    }
}
