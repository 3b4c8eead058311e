/*
 * Shows bank cards in a RecyclerView, one row per entry in data, and forwards row taps to an
 * optional listener. Callers replace the rows with refreshData or append with addData; both redraw
 * the whole list with notifyDataSetChanged. Each bind fills a holder from one entry: a bundled
 * drawable chosen by the icon key, the bank and account names, a default tag, and the last four
 * characters of the card number.
 */
package com.dalvorio.sctstore.ui.me.bankCardList

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity

class MeBankCardListAdapter(val activity: BaseActivity) : RecyclerView.Adapter<MeBankCardListAdapter.ItemViewHolder>() {

    /**
     * Nullable; while unset, taps on the delete button or the row do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null
    var data: MutableList<BankCardListData.Body> = ArrayList()

    fun refreshData(value: MutableList<BankCardListData.Body>) {
        // Runs in order: clear, then addAll, then notify; clear returns Unit, so the also chain
        // only sequences the steps.
        data.clear().also { data.addAll(value) }.also { this.notifyDataSetChanged() }
    }

    fun addData(value: MutableList<BankCardListData.Body>) {
        // Appends after the existing rows but still redraws every row rather than only the
        // inserted range.
        data.addAll(value).also { this.notifyDataSetChanged() }
    }

    /**
     * Looks up each child view once per holder so binding does not repeat findViewById.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBankName: TextView = itemView.findViewById(R.id.tv_bank_name)
        val tvAccountName: TextView = itemView.findViewById(R.id.tv_bank_account_name)
        val tvDefaultTag: TextView = itemView.findViewById(R.id.tv_default_tag)
        val tvNum4: TextView = itemView.findViewById(R.id.v_bankcard_num4)
        val ivBankImage: ImageView = itemView.findViewById(R.id.iv_bank_image)
        val btnDelete: ImageView = itemView.findViewById(R.id.btn_delete)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bank_card_list, parent, false)

        return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]

        // Maps the icon key to a bundled drawable; an unknown or null key clears the image, so a
        // recycled holder does not keep the previous row's image.
        when (item.icon) {
            "bank" -> holder.ivBankImage.setImageResource(R.drawable.bank1)
            "bank2" -> holder.ivBankImage.setImageResource(R.drawable.bank2)
            "bank3" -> holder.ivBankImage.setImageResource(R.drawable.bank3)
            "bank4" -> holder.ivBankImage.setImageResource(R.drawable.bank4)
            "bank5" -> holder.ivBankImage.setImageResource(R.drawable.bank5)
            "bank6" -> holder.ivBankImage.setImageResource(R.drawable.bank6)
            "bank7" -> holder.ivBankImage.setImageResource(R.drawable.bank7)
            "bank8" -> holder.ivBankImage.setImageResource(R.drawable.bank8)
            "bank9" -> holder.ivBankImage.setImageResource(R.drawable.bank9)
            "bank10" -> holder.ivBankImage.setImageResource(R.drawable.bank10)
            "bank11" -> holder.ivBankImage.setImageResource(R.drawable.bank11)
            "bank12" -> holder.ivBankImage.setImageResource(R.drawable.bank12)
            "bank13" -> holder.ivBankImage.setImageResource(R.drawable.bank13)
            "bank14" -> holder.ivBankImage.setImageResource(R.drawable.bank14)
            "bank15" -> holder.ivBankImage.setImageResource(R.drawable.bank15)
            "bank16" -> holder.ivBankImage.setImageResource(R.drawable.bank16)
            "bank17" -> holder.ivBankImage.setImageResource(R.drawable.bank17)
            "bank18" -> holder.ivBankImage.setImageResource(R.drawable.bank18)
            "bank20" -> holder.ivBankImage.setImageResource(R.drawable.bank20)
            "bank22" -> holder.ivBankImage.setImageResource(R.drawable.bank22)
            else -> holder.ivBankImage.setImageDrawable(null)
        }
        holder.tvBankName.text = item.bankname
        holder.tvAccountName.text = item.openname
        // Only the exact string "1" marks the default card; INVISIBLE hides the tag while keeping
        // its layout space, so the row layout does not shift.
        holder.tvDefaultTag.visibility = if (item.isDefault == "1")
            View.VISIBLE else View.INVISIBLE

        // Keeps the last four characters, e.g. a 16-character number gives indices 12 to 15; a
        // null number skips substring and sets null text.
        holder.tvNum4.text = item.bankcardno?.substring(item.bankcardno.length - 4, item.bankcardno.length)

        // Listeners are reset on every bind so a recycled holder reports the entry it now shows,
        // not an earlier one.
        holder.btnDelete.setOnClickListener {
            onItemClickListener?.onDeleteClick(item)
        }
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(item)
        }
    }

    /**
     * Implemented by the host to handle a delete tap and a tap on the row body; each receives the
     * bound entry itself.
     */
    interface OnItemClickListener {
        fun onDeleteClick(value: BankCardListData.Body)
        fun onContainerClick(value: BankCardListData.Body)
    }
}
