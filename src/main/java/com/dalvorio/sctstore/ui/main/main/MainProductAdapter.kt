/*
 * Feeds a vlayout DelegateAdapter with three fixed home sections: a find-product block, a
 * horizontal special-offer strip and a three-column hot-products grid. The view type equals the
 * position, so positions 0, 1 and 2 each inflate their own layout. The two list sections host
 * nested RecyclerViews whose adapters are created on first bind, and each bind then pushes the
 * matching list from data into them. Setting data calls notifyDataSetChanged, so the sections
 * rebind and the nested lists refresh.
 */
package com.dalvorio.sctstore.ui.main.main

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseFragment

class MainProductAdapter(
    private val layoutHelper: LayoutHelper,
    val activity: Activity?,
    val fragment: BaseFragment
) : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These hold the nested adapters made in onBindViewHolder and stay null until the matching
     * section is first bound.
     */
    private var hotAdapter: MainHotAdapter? = null
    private var specialOfferAdapter: MainSpecialOfferAdapter? = null

    /**
     * Replacing the data rebinds the sections, which pushes the lists into both nested adapters.
     */
    var data = MainData()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 2, or any other value, falls to the hot section; getItemViewType only yields 0 to 2
        // because getItemCount is 3.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_main_find_product, parent, false)
                FindProductViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_main_special_offer, parent, false)
                SpecialOfferViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_main_hot, parent, false)
                HotViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FindProductViewHolder -> {
                // nothing is bound for this section
            }
            is SpecialOfferViewHolder -> {
                // The nested adapter and layout manager are set on each holder that has none, so a
                // second holder for this section gets its own.
                if (null == holder.rvSpecialOffer.adapter) {
                    holder.rvSpecialOffer.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    specialOfferAdapter = MainSpecialOfferAdapter(activity, fragment)
                    holder.rvSpecialOffer.adapter = specialOfferAdapter
                }
                // A null body or a null list becomes an empty list, which clears the strip instead
                // of leaving the old items.
                specialOfferAdapter?.data = data.data?.saleGoodsList?.toMutableList() ?: ArrayList()
            }
            is HotViewHolder -> {
                if (null == holder.rvHot.adapter) {
                    // Three columns, so seven hot items fill two full rows and put one item on a
                    // third.
                    holder.rvHot.layoutManager = GridLayoutManager(activity, 3)
                    hotAdapter = MainHotAdapter(activity, fragment)
                    holder.rvHot.adapter = hotAdapter
                }
                hotAdapter?.setData(data.data?.hotGoodsList ?: ArrayList())
            }
        }
    }

    /**
     * DelegateAdapter asks for this helper to place the three sections, and it is the one passed
     * to the constructor.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

    /**
     * Section count is fixed and does not depend on data.
     */
    override fun getItemCount(): Int = 3

    override fun getItemViewType(position: Int): Int = position

    class FindProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivBanner: ImageView = itemView.findViewById(R.id.iv_banner)
        val ivFind1: ImageView = itemView.findViewById(R.id.iv_find1)
        val ivFind2: ImageView = itemView.findViewById(R.id.iv_find2)
        val ivFind3: ImageView = itemView.findViewById(R.id.iv_find3)
        val ivFind4: ImageView = itemView.findViewById(R.id.iv_find4)
    }

    class SpecialOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvSpecialOffer: RecyclerView = itemView.findViewById(R.id.rv_list_special_offer)
    }

    class HotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvHot: RecyclerView = itemView.findViewById(R.id.rv_list_hot)
    }
}
