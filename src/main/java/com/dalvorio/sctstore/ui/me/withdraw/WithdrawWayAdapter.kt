/*
 * Shows the receiving methods for a withdrawal as a list, one row per WithdrawData.Body, with a
 * name and a logo chosen from the item's type and icon key. Callers replace the rows with
 * refreshData or append rows with addData, and both redraw the whole list. A tap on a row passes
 * that row's item to the optional OnItemClickListener. The listener is read at tap time, so it can
 * be set before or after the rows are bound.
 */
package com.dalvorio.sctstore.ui.me.withdraw

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.sctstore.R

/**
 * The activity is used only to resolve the string resource for type 2 rows.
 */
class WithdrawWayAdapter(val activity: Activity) :
    RecyclerView.Adapter<WithdrawWayAdapter.ItemViewHolder>() {
    /**
     * While this is null, taps on rows are ignored.
     */
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Public and mutable: changing this list directly skips notifyDataSetChanged, so the list can
     * show stale rows until the next notify.
     */
    var data = mutableListOf<WithdrawData.Body>()

    /**
     * Clears before copying, so passing this adapter's own data list leaves it empty.
     */
    fun refreshData(value: List<WithdrawData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows; items already present are kept and shown again as separate
     * rows.
     */
    fun addData(value: List<WithdrawData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_bank, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        // Type 2 rows ignore bank and icon and always show the fixed name and logo from resources;
        // every other type, including unknown ones, uses the bank name and the icon key.
        if (item.type == 2) {
            holder.tvName.text = activity.getString(R.string.zhi_fu_bao)
            holder.ivLogo.setImageResource(R.drawable.zhifubao)
        } else {
            // A null bank leaves the name empty.
            holder.tvName.text = item.bank
            // Icon keys with no matching branch, including null, clear the image, so a recycled
            // holder does not keep the logo of the item it showed before.
            when (item.icon) {
                "bank" -> {
                    // The key "bank" maps to the bank1 drawable, and the other keys match by
                    // number, e.g. "bank7" to bank7.
                    holder.ivLogo.setImageResource(R.drawable.bank1)
                }
                "bank2" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank2)
                }
                "bank3" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank3)
                }
                "bank4" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank4)
                }
                "bank5" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank5)
                }
                "bank6" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank6)
                }
                "bank7" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank7)
                }
                "bank8" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank8)
                }
                "bank9" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank9)
                }
                "bank10" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank10)
                }
                "bank11" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank11)
                }
                "bank12" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank12)
                }
                "bank13" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank13)
                }
                "bank14" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank14)
                }
                "bank15" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank15)
                }
                "bank16" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank16)
                }
                "bank17" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank17)
                }
                "bank18" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank18)
                }
                "bank20" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank20)
                }
                "bank22" -> {
                    holder.ivLogo.setImageResource(R.drawable.bank22)
                }
                else -> holder.ivLogo.setImageDrawable(null)
            }
        }
        // A new listener is set on every bind, so a recycled holder reports the item it shows now
        // and not one it showed earlier.
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(item)
        }
    }

    override fun getItemCount() = data.size

    /**
     * Views are looked up once per holder and reused across binds. The layout must contain all
     * three ids, or the assignment to these non-null fields throws.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val ivLogo: ImageView = itemView.findViewById(R.id.iv_logo)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    /**
     * Implemented by the screen to receive the tapped row's Body.
     */
    interface OnItemClickListener {
        fun onContainerClick(value: WithdrawData.Body)
    }
}
