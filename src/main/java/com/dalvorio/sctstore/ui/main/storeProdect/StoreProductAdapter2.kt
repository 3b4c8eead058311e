/*
 * Shows a list of store products in a RecyclerView, one row per ProductListData.Body item, and
 * reports row taps through OnItemClickListener. Callers replace the rows with refreshData or
 * append pages with addData. Each bind loads the icon with Glide, adds a badge before the name
 * when merchantId is 0, and switches the review line between a count with rating and a no-reviews
 * message.
 */
package com.dalvorio.sctstore.ui.main.storeProdect

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.main.inlandProduct.ProductListData

class StoreProductAdapter2(val activity: BaseActivity) :
    RecyclerView.Adapter<StoreProductAdapter2.ItemViewHolder>() {

    /**
     * Backing list owned by the adapter; getItemCount and onBindViewHolder read it by position, so
     * change it only through refreshData or addData, which also notify the view.
     */
    var data = mutableListOf<ProductListData.Body>()

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onContainerClick(value: ProductListData.Body)
    }

    /**
     * Clears before adding, so an empty list leaves no rows; it redraws the whole list.
     */
    fun refreshData(value: List<ProductListData.Body>) {
        this.data.clear()
        this.data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends without removing, so passing the same page twice shows its items twice.
     */
    fun addData(value: List<ProductListData.Body>) {
        this.data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreProductAdapter2.ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_product_store2, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: StoreProductAdapter2.ItemViewHolder, position: Int) {
        // This local shadows the adapter's data list for the rest of the method, so data here is
        // one item.
        val data = this.data[position]
        Glide.with(activity).load(data.icon).into(holder.ivProduct)
        if (data.merchantId == 0) {
            // Self-operated products get an icon badge in front of the name
            val spannableString = SpannableString("  " + data.name)
            spannableString.setSpan(
                ImageSpan(activity, R.drawable.ziying, ImageSpan.ALIGN_BASELINE),
                0,
                1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            holder.tvName.text = spannableString
        } else {
            holder.tvName.text = data.name
        }
        // toPlainString writes the price without an exponent, so a value such as 1E+2 shows as
        // ¥100.
        holder.tvPrice.text = "¥${data.price.toPlainString()}"
        // With num 12 the count string gets "12" and the rating line shows rate followed by the
        // good-rate text; with 0 the rating line is hidden.
        if (data.num > 0) {
            holder.tvEvaluateGood.visibility = View.VISIBLE
            holder.tvEvaluateNum.text = String.format(
                activity.getString(R.string.number_evaluate),
                data.num.toString()
            )
            holder.tvEvaluateGood.text = data.rate + activity.getString(R.string.good_evaluate_rate)
        } else {
            // INVISIBLE rather than GONE keeps the row layout from shifting when the rating line
            // is absent.
            holder.tvEvaluateGood.visibility = View.INVISIBLE
            holder.tvEvaluateNum.text = activity.getString(R.string.no_evaluate)
        }
        // The listener is reset on every bind so a reused holder reports the item now in it, not
        // an earlier one.
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(data)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks each view up once per inflated row so binds do not search the tree again.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val tvDiscountsTag: TextView = itemView.findViewById(R.id.tv_discounts_tag)
        val tvEvaluateNum: TextView = itemView.findViewById(R.id.tv_evaluate_num)
        val tvEvaluateGood: TextView = itemView.findViewById(R.id.tv_evaluate_good)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

}
