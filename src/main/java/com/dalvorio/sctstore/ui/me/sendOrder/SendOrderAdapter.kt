/*
 * Binds the activity's order list to item_send_order rows. The activity supplies rows through
 * refreshData for page 1 and addData for later pages, and both redraw the whole list. Each bound
 * row shows the order number, a status label, the first product's image and name, the product
 * count and the total. Tapping a row passes that row's order to onItemClickListener.
 */
package com.dalvorio.sctstore.ui.me.sendOrder

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity

class SendOrderAdapter(val activity: BaseActivity) : RecyclerView.Adapter<SendOrderAdapter.ItemViewHolder>() {

    var data: MutableList<MeSendOrderData.Body> = arrayListOf()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<MeSendOrderData.Body>) {
        // Clearing first means a new page 1 replaces every page shown before.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<MeSendOrderData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_send_order, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]
        holder.tvNumber.text = activity.getString(R.string.order_id_and_colon) + body.orderNo
        // Only statuses 0, 1 and 2 get a label: awaiting payment, awaiting shipment and delivered.
        when (body.status) {
            0 -> holder.tvType.text = activity.getString(R.string.wait_receive_money)
            1 -> holder.tvType.text = activity.getString(R.string.wait_send_product)
            2 -> holder.tvType.text = activity.getString(R.string.delivered)
        }
        // Only the first product is shown. When goods is empty, firstOrNull yields null for both
        // the icon and the name.
        Glide.with(activity)
                .load(body.goods.firstOrNull()?.icon)
                .into(holder.ivProduct)
        holder.tvName.text = body.goods.firstOrNull()?.name
        // The count covers all products in the order and is filled into the total_product format
        // string.
        holder.tvAmount.text = String.format(activity.getString(R.string.total_product), body.goods.size.toString())
        // toPlainString keeps a total such as 1E+2 out of exponent form, so it prints as ¥100.
        holder.tvPrice.text = "¥" + body.total.toPlainString()
        // A new listener on each bind captures this position's body, so a recycled holder reports
        // the order it now shows.
        holder.clContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (onItemClickListener != null) {
                    onItemClickListener?.onContainerClick(body)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnItemClickListener {
        fun onContainerClick(value: MeSendOrderData.Body)
    }

    /**
     * Looks up each child view once per holder, so binding only sets values.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNumber: TextView = itemView.findViewById(R.id.tv_order_number)
        val tvType: TextView = itemView.findViewById(R.id.tv_order_type)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }
}
