/*
 * Binds one block of a vlayout page: a banner, four tappable images, and two nested horizontal and
 * grid lists. The four images are matched to entries by their location field. Assigning data swaps
 * the whole MainData and redraws the block. Each bind reloads the images through Glide, tied to
 * the fragment, and pushes fresh lists into the inner adapters. Taps in the inner lists are passed
 * up through the outer onItemClickListener.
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
import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseFragment
import com.dalvorio.sctstore.ui.main.findProduct.FindProductActivity
import java.util.ArrayList

class MainBottomAdapter(
    private val layoutHelper: LayoutHelper,
    private val activity: Activity?,
    val fragment: BaseFragment
) :
    DelegateAdapter.Adapter<MainBottomAdapter.ItemViewHolder>() {

    private var specialOfferAdapter: MainSpecialOfferAdapter? = null
    private var hotAdapter: MainHotAdapter? = null


    /**
     * Only assigning a new value triggers a redraw, because notifyDataSetChanged runs only in the
     * setter; changing the held MainData in place does not.
     */
    var data = MainData()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_main_bottom, parent, false)
        return ItemViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        Glide.with(fragment).load(data.data?.activityBanner).into(holder.ivBanner)
        // Each slot takes the first activity entry whose location equals its number. A slot with
        // no such entry, or with no activity list at all, gets null.
        val find1 = data.data?.activityList?.find { it.location == 1 }
        val find2 = data.data?.activityList?.find { it.location == 2 }
        val find3 = data.data?.activityList?.find { it.location == 3 }
        val find4 = data.data?.activityList?.find { it.location == 4 }

        Glide.with(fragment).load("${find1?.pic}").into(holder.ivFind1)
        Glide.with(fragment).load("${find2?.pic}").into(holder.ivFind2)
        Glide.with(fragment).load("${find3?.pic}").into(holder.ivFind3)
        Glide.with(fragment).load("${find4?.pic}").into(holder.ivFind4)
        holder.ivFind1.setOnClickListener {
            // The listener reads `find1` captured at bind time; a tap on a missing slot is ignored.
            find1 ?: return@setOnClickListener
            // FindProductActivity.start receives the id and name as strings, so both are converted
            // through string templates.
            FindProductActivity.start(activity, "${find1.id}", "${find1.name}")
        }
        holder.ivFind2.setOnClickListener {
            find2 ?: return@setOnClickListener
            FindProductActivity.start(activity, "${find2.id}", "${find2.name}")
        }

        holder.ivFind3.setOnClickListener {
            find3 ?: return@setOnClickListener
            FindProductActivity.start(activity, "${find3.id}", "${find3.name}")
        }
        holder.ivFind4.setOnClickListener {
            find4 ?: return@setOnClickListener
            FindProductActivity.start(activity, "${find4.id}", "${find4.name}")
        }
        // The inner adapters are kept on this adapter and set on each holder whose RecyclerViews
        // have none, so a second holder gets them too; later binds only push new lists.
        if (holder.rvSpecialOffer.adapter == null) {
            holder.rvSpecialOffer.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // A new inner adapter replaces the stored reference, so later data pushes go to this
            // newest instance.
            specialOfferAdapter = MainSpecialOfferAdapter(activity, fragment)
            specialOfferAdapter?.onItemClickListener = object :
                MainSpecialOfferAdapter.OnItemClickListener {
                override fun onItemClick(value: MainData.BodySpecial) {
                    onItemClickListener?.onSpecialItemClick(value)
                }

            }
            holder.rvSpecialOffer.adapter = specialOfferAdapter
        }
        // Passes a mutable copy of the sale list. A null list becomes an empty one, so the inner
        // list is cleared instead of keeping earlier items.
        specialOfferAdapter?.data = data.data?.saleGoodsList?.toMutableList() ?: ArrayList()
        if (holder.rvHot.adapter == null) {
            // Hot goods are laid out three per row.
            holder.rvHot.layoutManager = GridLayoutManager(activity, 3)
            hotAdapter = MainHotAdapter(activity, fragment)
            hotAdapter?.onItemClickListener = object : MainHotAdapter.OnItemClickListener {
                override fun onItemClick(value: MainData.BodyHot) {
                    onItemClickListener?.onHotItemClick(value)
                }

                override fun onAddClick(value: MainData.BodyHot) {
                    onItemClickListener?.onAddClick(value)
                }

            }
            holder.rvHot.adapter = hotAdapter
        }

        // A null hot list is replaced by an empty one, so items from an earlier bind are removed.
        hotAdapter?.setData(data.data?.hotGoodsList ?: ArrayList())
    }

    /**
     * Returns the helper given to the constructor, so the page's layout decides where this block
     * is placed.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    /**
     * The whole bottom section is one view, so there is always exactly one item.
     */
    override fun getItemCount(): Int {
        return 1
    }


    /**
     * Looks up each view once when the holder is created, so binds reuse the references.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val ivBanner: ImageView = itemView.findViewById(R.id.iv_banner)
         val ivFind1: ImageView = itemView.findViewById(R.id.iv_find1)
         val ivFind2: ImageView = itemView.findViewById(R.id.iv_find2)
         val ivFind3: ImageView = itemView.findViewById(R.id.iv_find3)
         val ivFind4: ImageView = itemView.findViewById(R.id.iv_find4)
         val rvSpecialOffer: RecyclerView = itemView.findViewById(R.id.rv_list_special_offer)
         val rvHot: RecyclerView = itemView.findViewById(R.id.rv_list_hot)
    }

    /**
     * The forwarding listeners read this property at tap time, so it can be set or replaced after
     * binding and still receive taps.
     */
    var onItemClickListener: MainBottomAdapter.OnItemClickListener? = null

    /**
     * Receives taps on hot and sale items, plus the add action on a hot item.
     */
    interface OnItemClickListener {
        fun onHotItemClick(value: MainData.BodyHot)
        fun onSpecialItemClick(value: MainData.BodySpecial)
        fun onAddClick(value: MainData.BodyHot)
    }
}
