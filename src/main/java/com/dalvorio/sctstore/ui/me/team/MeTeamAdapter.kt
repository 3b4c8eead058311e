/*
 * Holds the team rows and binds each one's account, time and level name into item_me_team.
 * refreshData replaces the whole list and addData appends to it; both then redraw every row. A tap
 * on a row's container passes that row's dataId, as a string, to the listener the activity sets.
 */
package com.dalvorio.sctstore.ui.me.team

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.team.MeTeamData.Body

class MeTeamAdapter : RecyclerView.Adapter<MeTeamAdapter.ItemViewHolder>() {

    /**
     * getItemCount and onBindViewHolder both read this list, so change it only through refreshData
     * or addData, which call notifyDataSetChanged.
     */
    var data: MutableList<Body> = mutableListOf()
    var onItemClickListener: OnItemClickListener? = null

    fun refreshData(value: List<Body>) {
        // Clearing first turns this into a full replacement; for example, 3 rows followed by a
        // 2-row refresh leaves 2 rows.
        data.clear()
        data.addAll(value)
        notifyDataSetChanged()
    }

    fun addData(value: List<Body>) {
        data.addAll(value)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_me_team, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val body = data[position]
        holder.apply {
            tvAccount.text = body.account
            tvRegisterTime.text = body.time
            tvGrade.text = body.levelName
            clContainer.setOnClickListener {
                // dataId is nullable, and toString on null gives the text "null", which the
                // listener then receives.
                onItemClickListener?.onContainerClick(body.dataId.toString())
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnItemClickListener {
        fun onContainerClick(value: String)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAccount: TextView = itemView.findViewById(R.id.tv_account)
        val tvGrade: TextView = itemView.findViewById(R.id.tv_grade)
        val tvRegisterTime: TextView = itemView.findViewById(R.id.tv_register_time)
        val ivCorner: ImageView = itemView.findViewById(R.id.iv_corner)
        val clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

}
