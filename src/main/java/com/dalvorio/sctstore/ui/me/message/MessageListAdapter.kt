/*
 * Binds message records to rows that show a title chosen by the message type, the content and the
 * creation time, and forwards detail-button taps to onItemClickListener. The activity fills the
 * list through refreshData, which replaces the rows, or addData, which appends to them. Both
 * notify a full data-set change.
 */
package com.dalvorio.sctstore.ui.me.message

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvorio.sctstore.R

class MessageListAdapter(val context: Context) : RecyclerView.Adapter<MessageListAdapter.ItemViewHolder>() {
    /**
     * Backs every row, since getItemCount and onBindViewHolder read it by position. Any change
     * must go through refreshData or addData, or be followed by a notify call.
     */
    var data: MutableList<MessageData.Body> = mutableListOf()

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        /**
         * @param sourceId 来源id  1 type为1：订单id  2 type为2的话：退款id 3 type为3的话：退款id  4 type为4的话：售后单id 5 type为5：售后单id
         * @param type -1：已取消 1：下单成功 2：售后申请，3：退款成功，4：售后申请，5：售后成功
         * @param messageId 消息id
         */
        fun onSeeDetailClick(sourceId: String, type: Int, messageId: String)
    }

    fun refreshData(value: List<MessageData.Body>) {
        data.clear()
        data.addAll(value)
        // A full change notice rebinds every visible row, so new contents show even when the size
        // stays the same.
        notifyDataSetChanged()
    }

    fun addData(value: List<MessageData.Body>) {
        data.addAll(value)
        // When called with an empty page it still notifies, and the rows stay as they were.
        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        val btnSeeDetail = itemView.findViewById<TextView>(R.id.btn_see_detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the row gets its layout params.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        /**
         * @param type -1：已取消 1：下单成功 2：售后申请，3：退款成功，4：售后申请，5：售后成功
         */
        when (item.type) {
            -1 -> holder.tvTitle.text = context.getString(R.string.canceled)
            1 -> holder.tvTitle.text = context.getString(R.string.send_success)
            2 -> holder.tvTitle.text = context.getString(R.string.refund_apply)
            3 -> holder.tvTitle.text = context.getString(R.string.refund_success)
            4 -> holder.tvTitle.text = context.getString(R.string.sales_return_apply)
            5 -> holder.tvTitle.text = context.getString(R.string.sales_return_success)
        }
        holder.tvContent.text = item.content
        holder.tvTime.text = item.createTime
        // The listener is read when the button is tapped, not at bind time, so a listener set
        // after binding is still used. sourceId and messageId are converted with toString before
        // being passed.
        holder.btnSeeDetail.setOnClickListener {
            onItemClickListener?.onSeeDetailClick(item.sourceId.toString(), item.type, item.messageId.toString())
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
