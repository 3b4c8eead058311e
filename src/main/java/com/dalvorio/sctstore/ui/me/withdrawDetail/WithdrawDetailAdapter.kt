/*
 * Holds the withdrawal rows shown by the activity and binds each one to an item view. The activity
 * replaces the rows with refreshData for page 1 and extends them with addData for later pages;
 * both redraw the whole list. Binding maps each record's status code to a label and shows the
 * rejection views only for rejected codes.
 */
package com.dalvorio.sctstore.ui.me.withdrawDetail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

class WithdrawDetailAdapter(val activity: Activity) :
    RecyclerView.Adapter<WithdrawDetailAdapter.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    /**
     * Backing list for getItemCount and binding; it starts empty, so no rows show until the first
     * page arrives.
     */
    var data: MutableList<withdrawDetailData.Body> = ArrayList()

    /**
     * Clears before adding, so refreshing with an empty list leaves no rows.
     */
    fun refreshData(value: List<withdrawDetailData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows; an empty list adds nothing but still redraws.
     */
    fun addData(value: List<withdrawDetailData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ItemViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_balance_detail,
            parent,
            false
        )
    )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = data[position]
        holder.tvName.text = activity.getString(R.string.withdraw)
        // "0", "1" and "-1" get the wait_check, passed and reject labels, and only "-1" shows the
        // reject title and reason. Any other code changes neither the status text nor the reject
        // views.
        when (bean.status) {
            "0" -> {
                holder.tvStatus.text = activity.getString(R.string.wait_check)
                holder.tvRejectTitle.visibility = View.GONE
                holder.tvReject.visibility = View.GONE
            }
            "1" -> {
                holder.tvStatus.text = activity.getString(R.string.passed)
                holder.tvRejectTitle.visibility = View.GONE
                holder.tvReject.visibility = View.GONE
            }
            "-1" -> {
                holder.tvStatus.text = activity.getString(R.string.reject)
                holder.tvRejectTitle.visibility = View.VISIBLE
                holder.tvReject.visibility = View.VISIBLE
            }
            else -> {
            }
        }
        holder.tvTime.text = bean.time
        // toPlainString writes the amount without exponent notation, e.g. 1E+3 shows as 1000.
        holder.tvSun.text = bean.amount.toPlainString()
        holder.tvFee.text = bean.poundage.toString()
        // The reason is set on every row, though only "-1" rows show it.
        holder.tvReject.text = bean.reason.toString()
    }

    override fun getItemCount() = data.size

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvStatus: TextView = itemView.findViewById(R.id.tv_status)
        val tvFeeTitle: TextView = itemView.findViewById(R.id.tv_fee_title)
        val tvFee: TextView = itemView.findViewById(R.id.tv_fee)
        val tvSun: TextView = itemView.findViewById(R.id.tv_sun)
        val tvRejectTitle: TextView = itemView.findViewById(R.id.tv_reject_title)
        val tvReject: TextView = itemView.findViewById(R.id.tv_reject)
    }
}
