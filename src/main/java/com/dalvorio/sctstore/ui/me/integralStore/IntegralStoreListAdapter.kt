/*
 * Shows the integral store's product rows in a vlayout DelegateAdapter, binding each
 * IntegralStoreData.Body to an icon, a name and a price label. The caller fills data through
 * refreshData or addData, both of which redraw every row, and sets onItemClickListener to receive
 * taps.
 */
package com.dalvorio.sctstore.ui.me.integralStore

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity

class IntegralStoreListAdapter(
    private val layoutHelper: LayoutHelper,
    private val activity: BaseActivity
) : DelegateAdapter.Adapter<IntegralStoreListAdapter.ImageContentHolder>(){

    /**
     * If this is null, taps on a row or on its convert button are ignored, because both click
     * handlers use a safe call.
     */
    var onItemClickListener: OnItemClickListener? = null

    // 中部内容数据的集合
    var data: MutableList<IntegralStoreData.Body> = mutableListOf()

    // 刷新数据
    fun refreshData(value: List<IntegralStoreData.Body>) {
        // Clears first so that the list holds only the items just given.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends to the existing rows, so passing the same page twice shows its items twice.
     */
    fun addData(value: List<IntegralStoreData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageContentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_integral_store_list, parent, false)
        return ImageContentHolder(view)
    }


    override fun onBindViewHolder(holder: ImageContentHolder, position: Int) {
        val itemData=data[position]
        Glide.with(activity).load(itemData.icon).into(holder.ivLogo)
        holder.tvName.text=itemData.name
        // toPlainString avoids exponent form, so a price of 1E+3 shows as 1000 before the integral
        // suffix.
        holder.tvPrice.text=itemData.price.toPlainString()+activity.getString(R.string.integral)
        // Listeners are set again on each bind because holders are reused, and each closure holds
        // the itemData of this position.
        holder.btnConvert.setOnClickListener {
            onItemClickListener?.onConvertClick(itemData)
        }
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(itemData)
        }
    }

    /**
     * The helper the caller passed in decides how these rows are laid out.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * 图文内容模块ViewHolder
     */
    class ImageContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val ivLogo: ImageView=itemView.findViewById<ImageView>(R.id.iv_logo)
        val tvName: TextView=itemView.findViewById<TextView>(R.id.tv_name)
        val tvPrice: TextView=itemView.findViewById<TextView>(R.id.tv_price)
        val btnConvert: TextView=itemView.findViewById<TextView>(R.id.btn_convert)
        val clContainer: ConstraintLayout=itemView.findViewById<ConstraintLayout>(R.id.cl_container)
    }

    interface OnItemClickListener{
        fun onConvertClick(value: IntegralStoreData.Body)

        fun onContainerClick(value: IntegralStoreData.Body)
    }
}
