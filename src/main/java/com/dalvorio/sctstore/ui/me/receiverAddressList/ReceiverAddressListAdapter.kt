/*
 * Shows a list of receiver addresses in a RecyclerView, one row per Body in data. refreshData
 * replaces the rows and addData appends to them. Each bound row shows the name, the phone, the
 * area joined with the address, and a tag when the entry is the default. Taps on the edit icon or
 * on the row are passed to onItemClickListener along with that row's Body.
 */
package com.dalvorio.sctstore.ui.me.receiverAddressList

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.sctstore.R

class ReceiverAddressListAdapter : RecyclerView.Adapter<ReceiverAddressListAdapter.ItemViewHolder>() {
    var data: MutableList<ReceiverAddressListData.Body> = mutableListOf()

    /**
     * Clears and refills the same list object, so anyone holding data sees the new contents, and
     * notifyDataSetChanged redraws every row.
     */
    fun refreshData(value: List<ReceiverAddressListData.Body>) {
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows, as for a further page, but still redraws the whole list
     * rather than only the added range.
     */
    fun addData(value: List<ReceiverAddressListData.Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_receiver_address, parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        holder.tvName.text = item.name
        holder.tvPhone.text = item.phone
        // The two parts are joined with no separator, so an area "AB" and an address "12" show as
        // "AB12".
        holder.tvAddress.text = "${item.area}${item.address}"
        // Only an isDefault of 1 shows the tag. INVISIBLE keeps the tag's space, so rows keep the
        // same layout either way.
        holder.tvDefaultTag.visibility = if ((item.isDefault == 1)) View.VISIBLE else View.INVISIBLE
        // Listeners are set again on each bind because holders are recycled. Each lambda captures
        // this position's item, and taps do nothing while onItemClickListener is null.
        holder.btnEdit.setOnClickListener {
            onItemClickListener?.onEditClick(item)
        }
        holder.clContainer.setOnClickListener {
            onItemClickListener?.onContainerClick(item)
        }
    }

    override fun getItemCount() = data.size

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPhone: TextView = itemView.findViewById(R.id.tv_phone)
        val tvDefaultTag: TextView = itemView.findViewById(R.id.tv_default_tag)
        val btnEdit: ImageView = itemView.findViewById(R.id.btn_edit)
        val tvAddress: TextView = itemView.findViewById(R.id.tv_address)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    /**
     * Read when a tap happens, so it can be assigned after rows are already bound.
     */
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onEditClick(value: ReceiverAddressListData.Body)
        fun onContainerClick(value: ReceiverAddressListData.Body)
    }
}
