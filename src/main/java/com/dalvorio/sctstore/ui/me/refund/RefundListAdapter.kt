/*
 * Shows after-sale records as a RecyclerView list, one row per record. Each row shows the order
 * number, the first product's image and name, a product count, an icon for the after-sale type and
 * a status text. Rows come in through refreshData, which replaces the list, or addData, which
 * appends to it. Either call redraws the whole list. A tap on a row's detail button passes that
 * row's record to the optional listener.
 */
package com.dalvorio.sctstore.ui.me.refund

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
import com.dalvorio.sctstore.ui.me.refund.AfterSaleData.Body

class RefundListAdapter(val activity: BaseActivity) : RecyclerView.Adapter<RefundListAdapter.ItemViewHolder>() {

    /**
     * Backing rows. refreshData and addData change this list in place and notify the adapter;
     * assigning a new list directly does not notify it.
     */
    var data: MutableList<Body> = mutableListOf()
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Clears the list and then copies the new rows in, so passing an empty list leaves the list
     * empty.
     */
    fun refreshData(value: List<Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows without checking for duplicates.
     */
    fun addData(value: List<Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_refund_list, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        holder.tvNumber.text = "${activity.getString(R.string.order_id_and_colon)}${item.orderNo}"
        // Image and name come from the first product only; when goods is empty, firstOrNull gives
        // null to both Glide and the name view.
        Glide.with(activity).load(item.goods.firstOrNull()?.icon).into(holder.ivProduct)
        holder.tvName.text = item.goods.firstOrNull()?.name
        // The count is passed as a string into the total_product format, so three goods fill in
        // "3".
        holder.tvAmount.text = String.format(activity.getString(R.string.total_product), item.goods.size.toString())
        // 售后类型 1仅退款 2退货退款
        when (item.type) {
            1 -> holder.ivType.setImageResource(R.drawable.refund)
            2 -> holder.ivType.setImageResource(R.drawable.back_product)
        }
        // 售后状态 1申请中 2已退款 3拒绝退款 4已完成 5审核未通过 6审核通过买家待发货 7买家已发货商家未收货
        holder.tvStatus.text = when (item.status) {
            1 -> {
                if (item.type == 1)
                    activity.getString(R.string.refund_wait_check)
                else
                    activity.getString(R.string.return_sale_check)
            }
            2 -> activity.getString(R.string.only_refund_and_success)
            3 -> activity.getString(R.string.refund_reject)
            4 -> activity.getString(R.string.return_sale_complete)
            5 -> activity.getString(R.string.return_sale_check_not_pass)
            6 -> activity.getString(R.string.pass_and_input_logistics)
            7 -> activity.getString(R.string.wait_merchant_receive)
            else -> ""
        }

        // The listener is read at click time, so it can be set after binding; the lambda keeps the
        // record bound at this position.
        holder.btnSeeDetail.setOnClickListener {
            onItemClickListener?.onSeeDetailClick(item)
        }
    }

    interface OnItemClickListener {
        fun onSeeDetailClick(value: Body)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNumber: TextView = itemView.findViewById(R.id.tv_order_number)
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)
        val ivType: ImageView = itemView.findViewById(R.id.iv_type)
        val tvStatus: TextView = itemView.findViewById(R.id.tv_status)
        val btnSeeDetail: TextView = itemView.findViewById(R.id.btn_see_detail)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }
}
