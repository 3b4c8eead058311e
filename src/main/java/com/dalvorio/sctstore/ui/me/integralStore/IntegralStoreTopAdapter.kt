/*
 * Supplies the single header row of the integral store page to a vlayout DelegateAdapter. It
 * inflates item_integral_store_top and lays the row out with the LayoutHelper that the caller
 * passes in.
 */
package com.dalvorio.sctstore.ui.me.integralStore

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity

class IntegralStoreTopAdapter(private val layoutHelper: LayoutHelper, private val activity: BaseActivity) :
    DelegateAdapter.Adapter<IntegralStoreTopAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_integral_store_top, parent, false)
        return ItemViewHolder(view)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    /**
     * Fixed at one, so this adapter always adds exactly one header row, whatever data the page
     * holds.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

    }

    /**
     * Looks up the logo and convert-prefecture views once for each inflated row.
     */
    class ItemViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val ivLogo: ImageView=itemView.findViewById<ImageView>(R.id.iv_logo)
        val tvConvertPrefecture: TextView=itemView.findViewById<TextView>(R.id.tv_convert_prefecture)
    }
}
