/*
 * Shows third-level category entries as rows with an icon loaded by Glide and a name, backed by a
 * mutable list. Callers replace that list with refreshData or extend it with addData. Each bind
 * reads the entry at its position and wires the row's container click to the optional listener,
 * passing that entry.
 */
package com.dalvorio.sctstore.ui.main.productClassification

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R

class ProductClassificationRightAdapter(val activity: Activity) :
    RecyclerView.Adapter<ProductClassificationRightAdapter.ItemViewHolder>() {

    var data: MutableList<ProductClassificationData.BodyItemThird> = mutableListOf()
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Clears and refills the list, then redraws every row; an empty input leaves the grid empty.
     */
    fun refreshData(value: List<ProductClassificationData.BodyItemThird>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends without dropping duplicates, then redraws every row rather than only the inserted
     * range.
     */
    fun addData(value: List<ProductClassificationData.BodyItemThird>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_store_two_right, parent, false)
        )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = data[position]
        Glide.with(activity).load(bean.icon).into(holder.ivLogo)
        holder.tvName.text = bean.name
        // The listener is read when the click happens, so one set after binding still receives
        // clicks; while it is null a click does nothing.
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(bean)
        }
    }

    override fun getItemCount() = data.size

    interface OnItemClickListener {
        fun onContainerClick(value: ProductClassificationData.BodyItemThird)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val ivLogo: ImageView = itemView.findViewById(R.id.iv_logo)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }
}
