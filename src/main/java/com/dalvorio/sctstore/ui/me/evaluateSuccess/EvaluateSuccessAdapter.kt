/*
 * Shows EvaluateCenterListData.Body items as item_evaluate_center rows, each with a product image,
 * name and attrs text, plus one visible operation button. A click on that button passes the row's
 * Body to onItemClickListener. refreshData replaces the whole list and addData appends to it, and
 * both redraw every row through notifyDataSetChanged.
 */
package com.dalvorio.sctstore.ui.me.evaluateSuccess

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterListData

class EvaluateSuccessAdapter(val activity: Activity) : RecyclerView.Adapter<EvaluateSuccessAdapter.ItemViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null
    var data = mutableListOf<EvaluateCenterListData.Body>()
    fun refreshData(value: List<EvaluateCenterListData.Body>) {
        // Clearing before adding means an empty argument leaves the list with no rows.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<EvaluateCenterListData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onEditEvaluateClick(value: EvaluateCenterListData.Body)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //商品图片
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)

        //商品名
        val tvName: TextView = itemView.findViewById(R.id.tv_name)

        //规格
        val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)

        val btnOperation2: TextView = itemView.findViewById(R.id.btn_operation2)

        val btnOperation: TextView = itemView.findViewById(R.id.btn_operation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_evaluate_center, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]
        // Visibility is set on every bind, so a recycled holder shows the same buttons as a new
        // one.
        holder.btnOperation.visibility = View.VISIBLE
        holder.btnOperation2.visibility = View.GONE
        holder.tvName.text = body.goodsName
        holder.tvAmount.text = body.attrs
        // Glide is tied to the activity, so the load follows that activity's lifecycle.
        Glide.with(activity).load(body.goodsIcon).into(holder.ivProduct)
        holder.btnOperation.setOnClickListener {
            // The listener is read when the click happens, so a listener set after binding still
            // receives it, and a click is ignored while the listener is null.
            onItemClickListener?.onEditEvaluateClick(body)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
