/*
 * Shows a product's detail images as a vlayout section, one row per image URL in data, each loaded
 * with Glide. refreshData replaces the list and addData appends to it, and both redraw every row.
 * Each holder keeps the Glide target of its latest load, so a rebind cancels that request before
 * starting one for its new position.
 */
package com.dalvorio.sctstore.ui.main.productDetail

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity

class ProductDetailImageContentAdapter(
        private val layoutHelper: LayoutHelper,
        private val activity: BaseActivity
): DelegateAdapter.Adapter<ProductDetailImageContentAdapter.ImageContentHolder>() {

    /**
     * Row positions index straight into this list, so row 0 shows the first URL.
     */
    var data = mutableListOf<String>()

    fun refreshData(value: List<String>) {
        // Clearing first makes this a replace: three URLs followed by refreshData of two leaves
        // two rows.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<String>) {
        // Appends keep earlier rows: three URLs plus two more give five rows.
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageContentHolder {
        return ImageContentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_detail_iamge_content, parent, false))
    }

    override fun onBindViewHolder(holder: ImageContentHolder, position: Int) {
        // A custom target sets the drawable by hand instead of letting the ImageView size the
        // load; a recycled holder's earlier request is cleared so its image cannot land here.
        Glide.with(activity).clear(holder.target)
        // The drawable is set on the ImageView only in onResourceReady, that is only when the load
        // succeeds.
        holder.target = Glide.with(activity).load(data[position]).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                holder.ivContent.setImageDrawable(resource)
            }
        })
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun getItemCount(): Int {
        // One row per stored URL, so an empty list shows nothing.
        return data.size
    }

    class ImageContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivContent: ImageView = itemView.findViewById(R.id.iv_content)
        /**
         * Null until the holder's first bind, then the target of its latest load.
         */
        var target: SimpleTarget<Drawable>? = null
    }
}
