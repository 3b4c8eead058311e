/*
 * Shows cart entries in a RecyclerView, one item_cart row for each CartListData.Body in the
 * mutable data list. Each bind fills in the name, image, spec text, price and price-drop tag
 * according to cartType, and wires up the row's buttons. The select button flips the flag on the
 * Body itself and redraws the list. Quantity buttons only report the new count to
 * onItemClickListener and never change num, so the owner must update data and refresh.
 */
package com.dalvorio.sctstore.ui.cart.cart

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseFragment

class CartAdapter(
    val fragment: BaseFragment
): RecyclerView.Adapter<CartAdapter.ItemViewHolder>(){

    var onItemClickListener: OnItemClickListener? = null
    var data: MutableList<CartListData.Body> = mutableListOf()
    /**
     * 1 shows the price with a ¥ prefix and 2 puts the integral string after the number. Any other
     * value leaves the price, spec and tag text as they were from the row's previous bind.
     */
    var cartType=1

    /**
     * Replaces every row, while addData keeps the existing rows and appends the new ones.
     */
    fun refreshData(value: List<CartListData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<CartListData.Body>){
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.item_cart,parent,false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body=data[position]
        holder.btnSelect.isSelected=body.isSelect
        Glide.with(fragment)
            .load(body.icon)
            .into(holder.ivProduct)
        holder.tvName.text=body.name
        // Joins skuAttr with an x between entries, so ["Red","L"] gives RedxL and an empty list
        // gives empty text.
        val standard =StringBuilder()
        body.skuAttr.forEachIndexed { index, s ->
            if (index==0){
                standard.append(s)
            }else{
                standard.append("x$s")
            }
        }
        when (cartType) {
            1-> {
                holder.tvPrice.text = "¥${body.price.toPlainString()}"
                holder.tvStandard.text=standard
                // The tag shows only when price is below addPrice and displays the difference, so
                // addPrice 12.50 with price 10.00 gives 2.50. INVISIBLE keeps the tag's space in
                // the layout.
                if (body.price<body.addPrice){
                    holder.tvReducedPriceTag.visibility=View.VISIBLE
                    holder.tvReducedPriceTag.text= String.format(App.appContext.getString(R.string.reduced_add_price),body.addPrice.subtract(body.price).toPlainString())
                }else{
                    holder.tvReducedPriceTag.visibility=View.INVISIBLE
                }
            }
            2-> {
                holder.tvPrice.text = "${body.price.toPlainString()}${App.appContext.getString(R.string.integral)}"
                holder.tvStandard.text=standard
                if (body.price<body.addPrice){
                    holder.tvReducedPriceTag.visibility=View.VISIBLE
                    holder.tvReducedPriceTag.text= String.format(App.appContext.getString(R.string.reduced_add_integral),body.addPrice.subtract(body.price).toPlainString())
                }else{
                    holder.tvReducedPriceTag.visibility=View.INVISIBLE
                }
            }
        }
        holder.tvAmount.text = body.num.toString()
        holder.btnSelect.setOnClickListener {
            // Sets the flag to the opposite of the state the view currently shows, then rebinds
            // every row before notifying the listener.
            body.isSelect=!holder.btnSelect.isSelected
            notifyDataSetChanged()
            onItemClickListener?.onSelectClick()
        }
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(body)
        }
        holder.btnMinus.setOnClickListener {
            // The count is read back from the displayed text, which matches body.num from the last
            // bind. At 1 the click is ignored and nothing is reported.
            if (holder.tvAmount.text.toString().toInt()<=1) return@setOnClickListener
            val num = (holder.tvAmount.text.toString().toInt()-1).toString()
            onItemClickListener?.onMinusClick(body,num)
        }
        holder.btnPlus.setOnClickListener {
            // Increments stop at 99. The new count goes to the listener as a string and only
            // appears on screen after the owner updates data and rebinds.
            if (holder.tvAmount.text.toString().toInt()>=99) return@setOnClickListener
            val num = (holder.tvAmount.text.toString().toInt()+1).toString()
            onItemClickListener?.onPlusClick(body,num)
        }
    }

    override fun getItemCount():Int{
        return data.size
    }

    class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvStandard:TextView=itemView.findViewById(R.id.tv_standard)
        val tvPrice:TextView=itemView.findViewById(R.id.tv_price)
        val tvReducedPriceTag:TextView=itemView.findViewById(R.id.tv_reduced_price_tag)
        val ivProduct:ImageView=itemView.findViewById(R.id.iv_product)
        val btnSelect:ImageView=itemView.findViewById(R.id.btn_select)
        val tvAmount:TextView = itemView.findViewById(R.id.tv_amount)
        val btnPlus:ImageView=itemView.findViewById(R.id.btn_plus_amount)
        val btnMinus:ImageView=itemView.findViewById(R.id.btn_minus_amount)
        val clContainer:ConstraintLayout=itemView.findViewById(R.id.cl_container)
    }

    /**
     * Callbacks for row actions. The buttons keep the amounts they pass within 1 to 99 and send
     * them as decimal strings.
     */
    interface OnItemClickListener{
        fun onSelectClick()
        fun onMinusClick(value: CartListData.Body,amount:String)
        fun onPlusClick(value: CartListData.Body,amount: String)
        fun onContainerClick(value: CartListData.Body)
    }
}
