/*
 * Shows the user's collected goods in a RecyclerView and passes item taps to an optional listener.
 * Items live in one mutable list that refreshData replaces and addData extends. Each Body keeps
 * its own isSelect flag, which the row's select button toggles. Setting isEdit shows or hides
 * every select button and clears all selections. Every change redraws the whole list with
 * notifyDataSetChanged.
 */
package com.dalvorio.sctstore.ui.me.collect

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
import java.math.BigDecimal

class MeCollectAdapter(val activity: Activity) : RecyclerView.Adapter<MeCollectAdapter.ItemViewHolder>() {

    interface OnItemClickListener {
        /**
         * Carries no item, so the listener must read the selection state from data.
         */
        fun onSelectClick()
        fun onContainerClick(value: MeCollectData.Body)
        fun onSeeSimilarClick(value: MeCollectData.Body)
        fun onAddCartClick(value: MeCollectData.Body)
    }

    // Switching edit mode clears every item's selection
    var isEdit = false
        set(value) {
            // Any assignment clears the selections, even one that repeats the current value.
            field = value
            for (body in data) {
                body.isSelect = false
            }
            notifyDataSetChanged()
        }
    /**
     * This is a public var, so assigning a new list here skips the notify that refreshData and
     * addData perform.
     */
    var data = mutableListOf<MeCollectData.Body>()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<MeCollectData.Body>) {
        // Clears the list in place instead of replacing it, so the same instance is kept.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<MeCollectData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val tvReducedPriceTag: TextView = itemView.findViewById(R.id.tv_reduced_price_tag)
        val btnSeeSimilar: TextView = itemView.findViewById(R.id.btn_see_similar)
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val btnSelect: ImageView = itemView.findViewById(R.id.btn_select)
        val btnAddCart: ImageView = itemView.findViewById(R.id.btn_add_shopping_cart)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_me_collect, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Indexes data directly, so data must not change without a notify.
        val body = data[position]

        Glide.with(activity).load(body.productPic).into(holder.ivProduct)
        holder.tvName.text = body.goodsName
        // Type 4 is priced in integral. Any other value, including an unknown one, is shown as
        // cash with a ¥ prefix.
        when (body.type) {
            //金币商品
            4 -> {
                holder.tvPrice.text =
                    body.goodsPrice.toPlainString() + activity.getString(R.string.integral)
                if (body.comparativePrice > BigDecimal.ZERO) {
                    holder.tvReducedPriceTag.visibility = View.VISIBLE
                    holder.tvReducedPriceTag.text = String.format(
                        activity.getString(R.string.reduced_integral),
                        body.comparativePrice.abs().toPlainString()
                    )
                } else {
                    // Each branch sets the visibility explicitly because holders are reused.
                    // INVISIBLE keeps the tag's layout space, unlike GONE.
                    holder.tvReducedPriceTag.visibility = View.INVISIBLE
                }
            }
            //现金商品
            else -> {
                holder.tvPrice.text = "¥" + body.goodsPrice.toPlainString()
                if (body.comparativePrice > BigDecimal.ZERO) {
                    holder.tvReducedPriceTag.visibility = View.VISIBLE
                    holder.tvReducedPriceTag.text = String.format(
                        activity.getString(R.string.reduced_price),
                        body.comparativePrice.abs().toPlainString()
                    )
                } else {
                    holder.tvReducedPriceTag.visibility = View.INVISIBLE
                }
            }
        }
        //维护是否选中状态
        holder.btnSelect.isSelected = body.isSelect
        holder.btnSelect.setOnClickListener {
            // Reads the button's state before changing it. A button showing selected (true) sets
            // body.isSelect to false.
            body.isSelect = !holder.btnSelect.isSelected
            // The list is redrawn before the listener is called, so onSelectClick sees the updated
            // flags.
            notifyDataSetChanged()
            onItemClickListener?.onSelectClick()
        }
        //点击商品
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(body)
        }
        //看相似
        holder.btnSeeSimilar.setOnClickListener {
            onItemClickListener?.onSeeSimilarClick(body)
        }
        //添加购物车
        holder.btnAddCart.setOnClickListener {
            onItemClickListener?.onAddCartClick(body)
        }
        //是否显示编辑状态
        holder.btnSelect.visibility = if (!isEdit) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
