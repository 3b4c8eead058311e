/*
 * Fills a one-row product detail header inside a vlayout DelegateAdapter with an image banner,
 * name, subtitle, price, selected-spec text and a collect toggle. The page assigns data, which
 * triggers a full rebind. onBindViewHolder then branches on productType (1, 2 or 3) to pick the
 * image list, price field and price format. setBanner loads images with Glide and opens the Mango
 * viewer at the tapped index. Taps on the spec text and the collect button go out through
 * OnItemClickListener.
 */
package com.dalvorio.sctstore.ui.main.productDetail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader
import com.dalvorio.imagebrowser.Mango
import com.dalvorio.imagebrowser.MultiplexImage
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.widgits.CustomBanner

class ProductDetailTopInfoAdapter(
    private val layoutHelper: LayoutHelper,
    private val context: Context,
    val productType: Int
) : DelegateAdapter.Adapter<ProductDetailTopInfoAdapter.TopInfoViewHolder>() {
    /**
     * Null assignments are ignored, so earlier data stays shown; each non-null assignment rebinds
     * the whole adapter.
     */
    var data: ProductDetailData? = null
        set(value) {
            if (value == null) return
            field = value
            notifyDataSetChanged()
        }
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopInfoViewHolder {
        return TopInfoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_detail_top_info,
                parent,
                false
            )
        )
    }

    /**
     * A productType other than 1, 2 or 3 skips the when block, so banner, name and price keep
     * their layout or earlier values, while the spec text and collect listener are still bound.
     */
    override fun onBindViewHolder(holder: TopInfoViewHolder, position: Int) {
        when (productType) {
            1 -> {
                // Type 1 takes images from descPic rather than imgs, hides collect and subtitle,
                // and shows the foreground overlay with its image text.
                val banner = data?.data?.descPic ?: arrayListOf()
                setBanner(holder, banner)

                holder.btnCollect.visibility = View.GONE
                holder.tvName.text = data?.data?.name ?: ""
                holder.tvSecondTitle.visibility = View.GONE
                // When price is null the text becomes just the currency sign.
                holder.tvCurrentPrice.text = "¥${data?.data?.price?.toPlainString() ?: ""}"
                holder.vForeground.visibility = View.VISIBLE
                holder.tvImageContent.visibility = View.VISIBLE
            }
        //普通商品
            2 -> {
                val banner =  data?.data?.imgs ?: arrayListOf()
                setBanner(holder, banner)

                holder.btnCollect.visibility = View.VISIBLE
                holder.btnCollect.isSelected = data?.data?.mark ?: false
                if (!data?.data?.title.isNullOrEmpty()){
                    holder.tvSecondTitle.visibility=View.VISIBLE
                    holder.tvSecondTitle.text = data?.data?.title
                }else{
                    holder.tvSecondTitle.visibility=View.GONE
                }

                holder.vForeground.visibility = View.INVISIBLE
                holder.tvImageContent.visibility = View.INVISIBLE

                // For merchantId 0 the name is prefixed with two spaces and the first one is drawn
                // as the ziying icon, e.g. "Tea" becomes "  Tea" with char 0 replaced, leaving one
                // space between icon and name.
                if (data?.data?.merchantId==0){
                    val s = "  ${data?.data?.name ?:""}"
                    val string = SpannableString(s)
                    string.setSpan(
                        ImageSpan(context, R.drawable.ziying, ImageSpan.ALIGN_BASELINE),
                        0,
                        1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    holder.tvName.text = string
                }else{
                    holder.tvName.text = data?.data?.name ?: ""
                }
                holder.tvCurrentPrice.text = "¥${data?.data?.sellPrice?.toPlainString() ?: ""}"
            }
        //积分商品
            3 -> {
                val banner = data?.data?.imgs ?: arrayListOf()
                setBanner(holder, banner)

                holder.btnCollect.visibility = View.VISIBLE
                holder.btnCollect.isSelected = data?.data?.mark ?: false
                if (!data?.data?.title.isNullOrEmpty()){
                    holder.tvSecondTitle.visibility=View.VISIBLE
                    holder.tvSecondTitle.text = data?.data?.title
                }else{
                    holder.tvSecondTitle.visibility=View.GONE
                }

                holder.vForeground.visibility = View.INVISIBLE
                holder.tvImageContent.visibility = View.INVISIBLE

                if (data?.data?.merchantId==0){
                    val s = "  ${data?.data?.name ?:""}"
                    val string = SpannableString(s)
                    string.setSpan(
                        ImageSpan(context, R.drawable.ziying, ImageSpan.ALIGN_BASELINE),
                        0,
                        1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    holder.tvName.text = string
                }else{
                    holder.tvName.text = data?.data?.name ?: ""
                }
                // Type 3 shows sellPrice followed by the integral string with no currency sign,
                // read through App.appContext rather than the adapter's context.
                holder.tvCurrentPrice.text = "${data?.data?.sellPrice?.toPlainString() ?: ""}${App.appContext.getString(
                    R.string.integral
                )}"
            }
        }

        // A null attr clears the text.
        holder.tvSelectStandard.text = data?.data?.attr
        holder.tvSelectStandard.setOnClickListener { onItemClickListener?.onSelectStandardClick() }

        holder.btnCollect.setOnClickListener {
            // The button flips its own selected state before notifying, so the listener gets the
            // new state; the next rebind resets it from mark for types 2 and 3.
            holder.btnCollect.isSelected = !holder.btnCollect.isSelected
            onItemClickListener?.onCollectClick(holder.btnCollect.isSelected)
        }
    }

    /**
     * Always exactly one header row, so position is never read.
     */
    override fun getItemCount() = 1

    /**
     * Returns the helper given by the page, which decides how this section is laid out.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

    private fun setBanner(holder: TopInfoViewHolder, banner: List<String>) {
        // An empty list leaves the banner as it was, with no loader, click handler or update.
        if (banner.size > 0) {
            holder.banner.setBannerStyle(2)
            holder.banner.setImageLoader(object : ImageLoader() {
                override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
                    // Only String paths are loaded; any other type leaves the ImageView unchanged.
                    if (path is String) {
                        Glide.with(context).load(path).into(imageView)
                    }
                }
            })
            // Each URL is wrapped with type 1; the list is built once per bind and captured by the
            // click handler below.
            val mangoImages = arrayListOf<MultiplexImage>()
            banner.forEach {
                mangoImages.add(MultiplexImage(it, 1))
            }
            // Mango is configured through shared setters, so images and position must be set
            // before open.
            holder.banner.setOnBannerListener { position ->
                Mango.setImages(mangoImages)
                Mango.setPosition(position)
                Mango.open(context)
            }
            // Passing the list to update makes the banner reload its pages with the loader set
            // above.
            holder.banner.update(banner)
        }
    }

    /**
     * Caches the header's child views, looked up once when the row is inflated.
     */
    class TopInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banner: CustomBanner = itemView.findViewById(R.id.banner_product_detail)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvSecondTitle: TextView = itemView.findViewById(R.id.tv_info)
        val tvCurrentPrice: TextView = itemView.findViewById(R.id.tv_current_price)
        val tvCashGift: TextView = itemView.findViewById(R.id.tv_cash_gift)
        val ivTagBackGift: ImageView = itemView.findViewById(R.id.iv_tag_back_gift)
        val tvSelectStandard: TextView = itemView.findViewById(R.id.tv_selected_standard)
        val btnCollect: TextView = itemView.findViewById(R.id.btn_collect)
        val tvImageContent: TextView = itemView.findViewById(R.id.tv_image_content)
        val vForeground: View = itemView.findViewById(R.id.v_foreground)
    }

    //点击接口
    interface OnItemClickListener {
        fun onSelectStandardClick()
        /**
         * Receives the collect state after the toggle, true when the button is now selected.
         */
        fun onCollectClick(isCollect: Boolean)
    }
}
