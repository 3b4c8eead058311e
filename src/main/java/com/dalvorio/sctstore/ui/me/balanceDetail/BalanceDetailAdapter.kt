/*
 * Binds balance detail entries to rows of item_balance_detail for the detail screen's
 * RecyclerView. The activity calls refreshData to replace the list on page 1 and addData to append
 * later pages. Both follow the change with a full notifyDataSetChanged. getItemCount reports the
 * list size, which the activity also reads to toggle its empty-content text.
 */
package com.dalvorio.sctstore.ui.me.balanceDetail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

/**
 * activity supplies the localized status strings for withdrawal rows.
 */
class BalanceDetailAdapter(val activity: Activity) : RecyclerView.Adapter<BalanceDetailAdapter.ItemViewHolder>() {

    var data = mutableListOf<BalanceDetailData.Body>()
    var onItemClickListener: OnItemClickListener? = null

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
        val tvFeeTitle = itemView.findViewById<TextView>(R.id.tv_fee_title)
        val tvFee = itemView.findViewById<TextView>(R.id.tv_fee)
        val tvSun = itemView.findViewById<TextView>(R.id.tv_sun)
        val tvRejectTitle = itemView.findViewById<TextView>(R.id.tv_reject_title)
        val tvReject = itemView.findViewById<TextView>(R.id.tv_reject)
    }

    /**
     * Clearing before adding leaves only the new page in the list.
     */
    fun refreshData(value: List<BalanceDetailData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<BalanceDetailData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_balance_detail, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Rows are recycled, so every optional view is first reset to hidden and then shown again only
     * for rows of type 12.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        holder.tvStatus.visibility = View.INVISIBLE
        holder.tvFeeTitle.visibility = View.GONE
        holder.tvFee.visibility = View.GONE
        holder.tvRejectTitle.visibility = View.GONE
        holder.tvReject.visibility = View.GONE
        holder.tvName.text = item.typeContent
        if (item.type == 12) {
            holder.tvStatus.visibility = View.VISIBLE
            holder.tvFeeTitle.visibility = View.VISIBLE
            holder.tvFee.visibility = View.VISIBLE
            // withdrawStatus "0" shows the waiting label and "1" the passed label. "-1" shows the
            // reject label and also reveals the reject title and reason.
            when (item.withdrawStatus) {
                "0" -> {
                    holder.tvStatus.text = activity.getString(R.string.wait_check)
                }
                "1" -> {
                    holder.tvStatus.text = activity.getString(R.string.passed)
                }
                "-1" -> {
                    holder.tvStatus.text = activity.getString(R.string.reject)
                    holder.tvRejectTitle.visibility = View.VISIBLE
                    holder.tvReject.visibility = View.VISIBLE
                }
            }

        }
        // Time, amount, fee and reason texts are set on every row, including the hidden views, so
        // the fee and reason stay filled even when they are not shown.
        holder.tvTime.text = item.time
        // toPlainString writes the amount without exponent notation.
        holder.tvSun.text = item.amount.toPlainString()
        holder.tvFee.text = item.withdrawPoundage.toString()
        holder.tvReject.text = item.withdrawReason.toString()
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
