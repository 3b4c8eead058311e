/*
 * Supplies the single header block of a vlayout DelegateAdapter page: a banner carousel above five
 * shortcut buttons. The LayoutHelper passed in is returned as this block's layout. Binding reads
 * the banner list from the data's inner data object. Banner taps open a web page or a product
 * detail screen, depending on the entry's type. Button taps are passed to onItemClickListener.
 */
package com.dalvorio.sctstore.ui.main.main

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.common.WebViewActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity

class MainTopAdapter(private val layoutHelper: LayoutHelper, val activity: Activity?) :
    DelegateAdapter.Adapter<MainTopAdapter.ItemViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    //data
    var data: MainData = MainData()
        set(value) {
            // The whole object is replaced. Because the adapter has exactly one item,
            // notifyDataSetChanged rebinds that header, and with it the banner.
            field = value
            notifyDataSetChanged()
        }

    //ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_main_top, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A missing data object or a null bannerList both become an empty list, which setBanner
        // then skips.
        val bannerData = data.data?.bannerList ?: ArrayList()
        //banner
        setBanner(holder, bannerData)
        //btn
        holder.btnMember.setOnClickListener {
            // None of the five buttons sends a value; each passes an empty string. The listener is
            // looked up when the tap happens, so it can be null until then.
            onItemClickListener?.onMemberClick("")
        }
        holder.btnEntrance.setOnClickListener {
            onItemClickListener?.onEntranceClick("")
        }
        holder.btnInland.setOnClickListener {
            onItemClickListener?.onInlandClick("")
        }
        holder.btnClassification.setOnClickListener {
            onItemClickListener?.onClassificationClick("")
        }
        holder.btnBrowser.setOnClickListener {
            onItemClickListener?.onBrowserClick("")
        }
    }

    //LayoutHelper
    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun getItemCount(): Int {
        // The count is always one, even when there are no banners, so the buttons always appear.
        return 1
    }

    private fun setBanner(holder: ItemViewHolder, bannerData: List<MainData.BodyBanner>) {
        // When the list is empty, nothing on the banner is called, so it keeps whatever it showed
        // after the last non-empty bind.
        if (bannerData.size > 0) {
            holder.banner.setBannerAnimation(Transformer.Default)
            holder.banner.setImageLoader(object : ImageLoader() {
                override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
                    if (path != null) {
                        // The banner hands each list element to the loader as path. The safe cast
                        // turns any other type into a null image source instead of throwing.
                        val bannerItem = path as? MainData.BodyBanner
                        Glide.with(context).load(bannerItem?.img).into(imageView)
                    }
                }
            })
            holder.banner.setOnBannerListener {
                // it is the index of the tapped page. type is compared as the string "1" or "2".
                // For example, type "1" with an empty url skips the first branch, fails the second
                // check and does nothing.
                if (bannerData[it].type == 1.toString() && bannerData[it].url?.isNotEmpty() == true) {
                    //跳转H5页
                    WebViewActivity.start(
                        activity,
                        bannerData[it].url.toString()
                    )
                } else if (bannerData[it].type == 2.toString()) {
                    //跳转商品详情
                    ProductDetailActivity.start(
                        activity,
                        bannerData[it].goodsId.toString(),
                        2
                    )
                }
            }
            //banner设置方法全部调用完毕时最后调用
            holder.banner.update(bannerData)
        }
    }

    //ViewHolder
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once for each holder, not again on every bind.
         */
        val banner: Banner = itemView.findViewById(R.id.banner_main)
        val btnMember: TextView = itemView.findViewById(R.id.btn_member_only)
        val btnEntrance: TextView = itemView.findViewById(R.id.btn_entrance)
        val btnInland: TextView = itemView.findViewById(R.id.btn_inland)
        val btnClassification: TextView = itemView.findViewById(R.id.btn_classification)
        val btnBrowser: TextView = itemView.findViewById(R.id.btn_browser)
    }

    //Listener
    interface OnItemClickListener {
        /**
         * Each callback receives the string passed in onBindViewHolder, which is currently always
         * empty.
         */
        fun onMemberClick(value: String)
        fun onEntranceClick(value: String)
        fun onInlandClick(value: String)
        fun onClassificationClick(value: String)
        fun onBrowserClick(value: String)
    }

}
