/*
 * Lists a product's SKU attributes, one row each, with a selectable chip for every value of that
 * attribute. refreshData supplies the rows and a list of preselected values. Binding marks the
 * matching chips and records each row's choice in its Sku's selectValue. A click updates
 * selectValue and then fires onItemClickListener, so the owner can read the new selection from
 * data.
 */
package com.dalvorio.sctstore.ui.main.productDetail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.dalvorio.sctstore.R

class SelectProductStandardAdapter(val context: Context) :
    RecyclerView.Adapter<SelectProductStandardAdapter.ProductStandardViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick()
    }

    /**
     * refreshData copies the rows into this list instead of keeping the caller's list. selectValue
     * is written back onto these same Sku objects.
     */
    var data: MutableList<ProductDetailData.Sku> = ArrayList()
    var attr: List<String> = ArrayList()

    fun refreshData(value: List<ProductDetailData.Sku>, attr: List<String>) {
        this.attr = attr
        this.data.clear()
        this.data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductStandardViewHolder {
        return ProductStandardViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_product_standard, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ProductStandardViewHolder, position: Int) {
        holder.tvTitle.text = data[position].attrName
        // Chips are rebuilt on every bind because a recycled holder still contains the previous
        // row's children.
        holder.flbContainer.removeAllViews()
        for (value in data[position].attrValue) {
            val childView = LayoutInflater.from(context).inflate(R.layout.item_product_standard_child, null)
            val tvChildName = childView.findViewById<TextView>(R.id.tv_child_name)
            tvChildName.text = value
            // Preselection ignores case. With attr ["Red", "L"], the value "red" matches, so its
            // chip is selected and selectValue becomes "red". If several values in one row match,
            // each is shown selected and the last one is kept in selectValue.
            for (temp in attr) {
                if (temp.equals(value, true)) {
                    data[position].selectValue = value
                    tvChildName.isSelected = true
                }
            }
            tvChildName.setOnClickListener {
                if (it.isSelected) {
                    return@setOnClickListener
                } else {
                    // Each container child is an inflated chip root, and clearing its selection
                    // also clears the TextView inside it. This leaves exactly one selected chip
                    // per row after the click.
                    for (index in 0 until holder.flbContainer.childCount) {
                        val temp = holder.flbContainer.getChildAt(index)
                        temp.isSelected = false
                    }
                    it.isSelected = true
                    data[position].selectValue = value
                    onItemClickListener?.onItemClick()
                }
            }
            holder.flbContainer.addView(childView)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }


    class ProductStandardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_name)
        val flbContainer: FlexboxLayout = itemView.findViewById(R.id.fbl_container)
    }
}
