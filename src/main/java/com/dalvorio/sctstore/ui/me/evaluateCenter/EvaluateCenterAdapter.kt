/*
 * Binds the rows of the evaluation list: product image, name and attrs, plus one of two buttons
 * chosen by evaluateType. btn_operation reports onEditEvaluateClick and btn_operation2 reports
 * onSeeEvaluateClick. refreshData replaces the rows and addData appends to them, and each is
 * followed by notifyDataSetChanged. Changing evaluateType alone redraws nothing; it takes effect
 * at the next bind.
 */
package com.dalvorio.sctstore.ui.me.evaluateCenter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R

import java.util.ArrayList

/**
 * 评价中心适配器
 */
class EvaluateCenterAdapter(val activity: Activity) : RecyclerView.Adapter<EvaluateCenterAdapter.ItemViewHolder>() {
    /**
     * Owned by the adapter. refreshData and addData copy the given elements into this list, so the
     * caller's list is not kept.
     */
    var data: MutableList<EvaluateCenterListData.Body> = ArrayList()
    /**
     * 0 shows only the edit button and 1 shows only the see button. Any other value leaves both
     * buttons as the recycled row had them.
     */
    var evaluateType: Int = 0
    var onItemClickListener: OnItemClickListener? = null

    /**
     * 刷新数据
     */
    fun refreshData(value: List<EvaluateCenterListData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * 加载数据
     */
    fun addData(value: List<EvaluateCenterListData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_evaluate_center, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]
        // Each branch sets both buttons because row views are recycled. Otherwise a row reused
        // from the other tab would keep its old button.
        when (evaluateType) {
            0 -> {
                holder.btnOperation.visibility = View.VISIBLE
                holder.btnOperation2.visibility = View.GONE
            }
            1 -> {
                holder.btnOperation2.visibility = View.VISIBLE
                holder.btnOperation.visibility = View.GONE
            }
        }

        holder.tvName.text = body.goodsName
        holder.tvAmount.text = body.attrs
        // Glide.with(activity) ties the image load to the activity's lifecycle.
        Glide.with(activity).load(body.goodsIcon).into(holder.ivProduct)
        // The listeners are replaced on every bind, so a recycled row reports the body it now
        // shows. With no listener set, taps do nothing.
        holder.btnOperation.setOnClickListener {
            onItemClickListener?.onEditEvaluateClick(body)
        }
        holder.btnOperation2.setOnClickListener {
            onItemClickListener?.onSeeEvaluateClick(body)
        }
    }


    override fun getItemCount(): Int {
        return data.size
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)
        val btnOperation2: TextView = itemView.findViewById(R.id.btn_operation2)
        val btnOperation: TextView = itemView.findViewById(R.id.btn_operation)
    }

    interface OnItemClickListener {
        fun onEditEvaluateClick(value: EvaluateCenterListData.Body)
        fun onSeeEvaluateClick(value: EvaluateCenterListData.Body)
    }
}
