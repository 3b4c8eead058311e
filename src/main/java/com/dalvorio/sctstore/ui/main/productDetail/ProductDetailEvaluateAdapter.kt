/*
 * Shows a product's review section as one row of a vlayout DelegateAdapter: a review-count header,
 * a good-rate percentage, and a nested vertical list of reviews drawn by AllEvaluateAdapter.
 * Assigning a non-null data redraws that row, and each bind builds a new nested adapter from
 * data's assess list. A tap on a nested review is passed to onEvaluateDetailClick and a tap on the
 * "all" button to onAllEvaluateClick, both through onItemClickListener. While that listener is
 * null, both taps do nothing.
 */
package com.dalvorio.sctstore.ui.main.productDetail

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.main.allEvaluate.AllEvaluateAdapter
import com.dalvorio.sctstore.ui.main.allEvaluate.EvaluateProductListBodyData

class ProductDetailEvaluateAdapter(
        private val layoutHelper: LayoutHelper,
        private val activity: BaseActivity
): DelegateAdapter.Adapter<ProductDetailEvaluateAdapter.EvaluateViewHolder>() {

    // A null value is ignored and the current data is kept
    var data: ProductDetailData? = null
        set(value) {
            if (value == null) {
                return
            }
            field = value
            notifyDataSetChanged()
        }
    /**
     * Replaced on every bind, so it only ever holds the nested adapter of the latest bind.
     */
    private var evaluateProductListAdapter: AllEvaluateAdapter? = null


    var onItemClickListener: OnItemClickListener? = null

    /**
     * Lets the host screen react to taps without this adapter knowing what happens next.
     */
    interface OnItemClickListener {
        fun onAllEvaluateClick()
        fun onEvaluateDetailClick(value: EvaluateProductListBodyData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EvaluateViewHolder {
        return EvaluateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_detail_evaluate, parent, false))
    }

    override fun onBindViewHolder(holder: EvaluateViewHolder, position: Int) {
        holder.apply {
            // With total 12 the header reads the evaluate string followed by "(12)"; while data or
            // total is null the parentheses are left empty.
            tvEvaluateNum.text = "${App.appContext.getString(R.string.evaluate)}(${data?.data?.total ?: ""})"
            // A rate of 98 shows "98%"; a missing rate shows only "%".
            tvEvaluateGood.text = "${data?.data?.rate ?: ""}%"
            rvList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // A new nested adapter and listener on each bind mean the inner list always starts
            // from the current data instead of an earlier bind's.
            evaluateProductListAdapter = AllEvaluateAdapter(activity)
            evaluateProductListAdapter?.onItemClickListener = object : AllEvaluateAdapter.OnItemClickListener {
                override fun onItemClick(value: EvaluateProductListBodyData) {
                    onItemClickListener?.onEvaluateDetailClick(value)
                }
            }
            rvList.adapter = evaluateProductListAdapter
            // A null assess list is swapped for an empty one, which leaves the nested list blank
            // and hides the button below.
            evaluateProductListAdapter?.refreshData(data?.data?.assess ?: mutableListOf())
            // The count is read back from the nested adapter after refreshData, so the button
            // appears only when at least one review was loaded.
            if (evaluateProductListAdapter?.itemCount ?: 0 > 0) {
                btnAllEvaluate.visibility = View.VISIBLE
            } else {
                btnAllEvaluate.visibility = View.GONE
            }
            btnAllEvaluate.setOnClickListener { onItemClickListener?.onAllEvaluateClick() }
        }
    }

    /**
     * Hands back the helper given at construction, so the host decides where this section sits in
     * the page.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun getItemCount(): Int {
        // Always one row, even before data is set, so the section shows an empty header until data
        // arrives.
        return 1
    }

    class EvaluateViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val btnAllEvaluate: TextView = itemView.findViewById(R.id.btn_all_evaluate)
        val tvEvaluateNum: TextView = itemView.findViewById(R.id.tv_evaluate_num)
        val tvEvaluateGood: TextView = itemView.findViewById(R.id.tv_evaluate_good)
        val rvList: RecyclerView = itemView.findViewById(R.id.rv_list)
    }
}
