/*
 * Shows each product of one order as a list row with its image, name, SKU, price, quantity and an
 * optional after-sale button. The hosting screen sets orderType and orderStatus, then loads rows
 * with refreshData or addData. onBindViewHolder reads both fields while binding, so they must be
 * set before the list is refreshed. Both are plain fields that trigger no redraw themselves. A tap
 * on the button is passed to onItemClickListener with that row's product.
 */
package com.dalvorio.sctstore.ui.me.orderDetail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R

class OrderDetailAdapter constructor(val activity: Activity) :
    RecyclerView.Adapter<OrderDetailAdapter.ItemViewHolder>() {
    /**
     * Rows shown by the adapter; refreshData replaces its contents and addData appends, and both
     * redraw the whole list.
     */
    var data = mutableListOf<OrderDetailData.Product>()
    /**
     * The default -1 matches no status check, so the after-sale button stays hidden until a real
     * status is set.
     */
    var orderStatus = -1
    /**
     * The default -1 matches no price branch, so no price text is written until a type is set.
     */
    var orderType = -1
    var onItemClickListener: OnItemClickListener ?= null

    fun refreshData(value: List<OrderDetailData.Product>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<OrderDetailData.Product>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_order_detail, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val product = data[position]
        Glide.with(activity).load(product.icon).into(holder.ivProduct)
        holder.tvName.text = product.name
        // INVISIBLE rather than GONE keeps the row layout the same whether or not a SKU is
        // present.
        if (product.goodsSku.isNullOrEmpty()) {
            holder.tvStandard.visibility = View.INVISIBLE
        } else {
            holder.tvStandard.visibility = View.VISIBLE
            holder.tvStandard.text = product.goodsSku
        }
        // Types 1 and 2 show a currency price and type 4 shows points; for example, a price of
        // 12.5 gives "¥12.5", or "12.5" followed by the integral string; any other type writes no
        // price.
        when (orderType) {
            1, 2 -> { //人民币价格
                holder.tvPrice.text = "¥${product.price.toPlainString()}"
            }
            4 -> { //积分价格
                holder.tvPrice.text = product.price.toPlainString() + activity.getString(R.string.integral)
            }
        }
        // A quantity of 3 shows as "x3".
        holder.tvAmount.text = "x${product.num}"

        //可申请售后的订单状态
        if (orderStatus == 100) {
            // Only status 100 offers after-sale; every other status hides the button but keeps its
            // space.
            holder.btnOperation.visibility = View.VISIBLE
            holder.btnOperation.text = activity.getString(R.string.apply_after_sale)
            // The listener is set again on every bind so a reused row reports its current product;
            // onItemClickListener is read at click time, and a null listener makes the tap do
            // nothing.
            holder.btnOperation.setOnClickListener {
                onItemClickListener?.onReturnSaleClick(product)
            }
        } else {
            holder.btnOperation.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Views are looked up once per holder; each !! throws if item_order_detail lacks that id.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct = itemView.findViewById<ImageView>(R.id.iv_product)!!
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)!!
        val tvStandard = itemView.findViewById<TextView>(R.id.tv_standard)!!
        val tvAmount = itemView.findViewById<TextView>(R.id.tv_amount)!!
        val tvPrice = itemView.findViewById<TextView>(R.id.tv_product_price)!!
        val tvGive = itemView.findViewById<TextView>(R.id.tv_give)!!
        val btnOperation = itemView.findViewById<TextView>(R.id.btn_operation)!!
    }

    /**
     * Implemented by the screen to react to an after-sale request for one product.
     */
    interface OnItemClickListener {
        fun onReturnSaleClick(value: OrderDetailData.Product)
    }
}
