/*
 * Lays out a full-width bottom sheet that lists the withdraw ways from data. A row tap reports the
 * chosen entry to the listener and closes the dialog, while the close button dismisses without
 * reporting.
 */
package com.dalvorio.sctstore.widgits

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.withdraw.WithdrawData
import com.dalvorio.sctstore.ui.me.withdraw.WithdrawWayAdapter

/**
 * Lists the bound bank cards and Alipay; tapping one reports it and closes the dialog.
 */
class SelectWithdrawWayDialog(
    val activity: Activity,
    val data: WithdrawData,
    val listener: OnItemClickListener
) : Dialog(activity, R.style.DialogStyle) {

    /**
     * Called once for each pick, before the dialog dismisses.
     */
    interface OnItemClickListener {
        fun onItemCick(value: WithdrawData.Body)
    }

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_withdraw_way)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The attributes are written back so that the width and height take effect.
        window?.attributes = lp

        // The adapter, the layout manager and the dialog all get the activity as their context.
        val adapter = WithdrawWayAdapter(activity)
        adapter.onItemClickListener = object : WithdrawWayAdapter.OnItemClickListener {
            override fun onContainerClick(value: WithdrawData.Body) {
                listener.onItemCick(value)
                dismiss()
            }
        }
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
        adapter.refreshData(data.data)

        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener { dismiss() }
    }
}
