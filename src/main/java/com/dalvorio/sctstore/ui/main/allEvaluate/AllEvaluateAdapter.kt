/*
 * Binds a list of product reviews to RecyclerView rows. Each row shows the reviewer's avatar and
 * name, the time, the review text, a star rating, a spec line built from the sku list and up to
 * four image thumbnails. Callers fill the shared data list through refreshData or addData, and
 * each of these calls notifyDataSetChanged so that onBindViewHolder redraws every row from that
 * list. Tapping a thumbnail or the more-images label passes that review's full image list to Mango
 * and opens its viewer at a chosen index. Tapping the row container reports the review to
 * onItemClickListener.
 */
package com.dalvorio.sctstore.ui.main.allEvaluate

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalvorio.imagebrowser.Mango
import com.dalvorio.imagebrowser.MultiplexImage
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App

class AllEvaluateAdapter(private val activity: Activity) : RecyclerView.Adapter<AllEvaluateAdapter.ItemViewHolder>() {

    /**
     * Backing list read by onBindViewHolder and getItemCount; if it is changed directly, a notify
     * call is needed before the rows update.
     */
    var data: MutableList<EvaluateProductListBodyData> = mutableListOf()

    interface OnItemClickListener {
        fun onItemClick(value: EvaluateProductListBodyData)
    }

    /**
     * Optional; while it is null, row taps do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    /**
     * 刷新数据
     */
    fun refreshData(value: List<EvaluateProductListBodyData>) {
        // Clears the list first, so afterwards it holds only the given items.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * 添加数据
     */
    fun addData(value: List<EvaluateProductListBodyData>) {
        // Appends after the existing items, so rows already shown stay in place.
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_all_evaluate,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        holder.tvPhone.text = data[position].nick

        holder.tvTime.text = data[position].time

        holder.tvContent.text = data[position].content

        holder.rbStar.rating = data[position].score

        // Builds the spec line: the first sku entry follows the product_standard string and each
        // later entry gets an x prefix, so [A, B] gives the standard text + A + xB; an empty sku
        // list leaves the text empty.
        val sb = StringBuilder()
        data[position].sku.forEachIndexed { index, s ->
            if (index == 0) {
                sb.append(App.appContext.getString(R.string.product_standard))
                sb.append(s)
            } else {
                sb.append("x$s")
            }
        }
        holder.tvProductType.text = sb

        Glide.with(activity).load(data[position].face).into(holder.ivHead)

        val imageViews = mutableListOf(
            holder.ivImage1,
            holder.ivImage2,
            holder.ivImage3,
            holder.ivImage4
        )
        if (data[position].imgs.isNotEmpty()) {
            holder.groupImagesLine1.visibility = View.VISIBLE

            // Rows are recycled, so each slot is first reset to the placeholder and hidden;
            // INVISIBLE rather than GONE keeps the empty slots' space, so two images fill slots
            // one and two and leave three and four blank.
            imageViews.forEach {
                it.setImageResource(R.drawable.shape_round_white1)
                it.visibility = View.INVISIBLE
            }

            // The viewer gets every image, not only the four with thumbnails, so it can page
            // through all of them.
            val mangoImages = mutableListOf<MultiplexImage>()
            for (imageUrl in data[position].imgs) {
                mangoImages.add(MultiplexImage(imageUrl, 1))
            }

            // only the first four images get a thumbnail slot
            for (i in data[position].imgs.indices) {
                if (i < 4) {
                    imageViews[i].visibility = View.VISIBLE
                    Glide.with(activity).load(data[position].imgs[i]).into(imageViews[i])
                    // Opens the viewer at the index of the tapped thumbnail.
                    imageViews[i].setOnClickListener {
                        Mango.setImages(mangoImages)
                        Mango.setPosition(i)
                        Mango.open(activity)
                    }
                }
            }

            // Shown only when there are more than four images, and its text is the total count:
            // six images show 6, and tapping it opens the viewer at index 3, the last thumbnail.
            holder.btnMoreImage.visibility = if (data[position].imgs.size > 4) View.VISIBLE else View.GONE
            holder.btnMoreImage.text = data[position].imgs.size.toString()
            holder.btnMoreImage.setOnClickListener {
                Mango.setImages(mangoImages)
                Mango.setPosition(3)
                Mango.open(activity)
            }
        } else {
            // With no images, both the thumbnail group and the count label are removed from the
            // layout.
            holder.groupImagesLine1.visibility = View.GONE
            holder.btnMoreImage.visibility = View.GONE
        }
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onItemClick(data[position])
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Looks up each child view once per holder, so binding does no view searches.
     */
    class ItemViewHolder(
        itemView: View
    ): RecyclerView.ViewHolder(itemView) {
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
        val tvPhone: TextView = itemView.findViewById(R.id.tv_user_phone)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvProductType: TextView = itemView.findViewById(R.id.tv_product_type)
        val btnMoreImage: TextView = itemView.findViewById(R.id.more_image)
        val ivHead: ImageView = itemView.findViewById(R.id.iv_user_head)
        val ivImage1: ImageView = itemView.findViewById(R.id.iv_image1)
        val ivImage2: ImageView = itemView.findViewById(R.id.iv_image2)
        val ivImage3: ImageView = itemView.findViewById(R.id.iv_image3)
        val ivImage4: ImageView = itemView.findViewById(R.id.iv_image4)
        val rbStar: RatingBar = itemView.findViewById(R.id.rb_star)

        val groupImagesLine1: Group = itemView.findViewById(R.id.group_images_line1)
    }
}
