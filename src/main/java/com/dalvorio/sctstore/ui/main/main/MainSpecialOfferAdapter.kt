/*
 * Shows a list of special-offer products, one row each, with the product icon, name and a
 * yen-prefixed price. Rows are inflated from item_main_special_offer_child and filled from the
 * data list. A click on a row's container goes to onItemClickListener along with that row's
 * BodySpecial.
 */
package com.dalvorio.sctstore.ui.main.main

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
import com.dalvorio.sctstore.base.BaseFragment

class MainSpecialOfferAdapter(
    val activity: Activity?,
    val fragment: BaseFragment
) : RecyclerView.Adapter<MainSpecialOfferAdapter.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    //data
    var data: MutableList<MainData.BodySpecial> = ArrayList()
        set(value) {
            // Assigning data replaces the contents of the list the adapter already holds instead
            // of swapping in the new list, then redraws every row.
            field.clear()
            field.addAll(value)
            notifyDataSetChanged()
        }

    //ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_main_special_offer_child, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        // Glide is tied to the fragment, so image loads follow the fragment's lifecycle rather
        // than the activity's.
        Glide.with(fragment).load(item.icon).into(holder.ivProduct)

        holder.tvName.text = item.name

        // toPlainString prints the price without an exponent, so a value stored as 1E+2 shows as
        // ¥100.
        holder.tvPrice.text = "¥${item.price.toPlainString()}"

        // The item is captured when the row is bound. The listener is read only at click time, so
        // a listener set after binding still receives clicks.
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onItemClick(item)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    //ViewHolder
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvDiscount: TextView = itemView.findViewById(R.id.tv_discount)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    //Listener
    interface OnItemClickListener {
        fun onItemClick(value: MainData.BodySpecial)
    }

}
