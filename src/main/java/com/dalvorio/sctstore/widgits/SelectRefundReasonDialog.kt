/*
 * Shows the reasons as a list at the bottom of the screen, with the adapter tracking the choice in
 * each item's isSelect. Confirm passes the first selected item to the listener and then closes.
 * Closing with the X reports nothing.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.applyRefund.RefundReasonData
import com.dalvorio.sctstore.ui.me.applyRefund.SelectRefundReasonAdapter

/**
 * Single choice among the refund reasons; confirm reports the selected one (the first is preselected).
 */
class SelectRefundReasonDialog(
    context: Context,
    val data: RefundReasonData,
    val onItemClickListener: OnItemClickListener
) : Dialog(context, R.style.DialogStyle) {

    interface OnItemClickListener {
        fun onConfirmClick(value: RefundReasonData.Body?)
    }

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_refund_reason)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Writing the attributes back is what applies the full-width, content-high bottom
        // placement.
        window?.attributes = lp

        val adapter = SelectRefundReasonAdapter()
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
        // The list goes to the adapter as given; the selection state lives in its items.
        adapter.refreshData(data.data)

        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_confirm)?.setOnClickListener {
            // This is null when no item is marked selected, so the listener must accept null.
            onItemClickListener.onConfirmClick(adapter.data.firstOrNull { it.isSelect })
            dismiss()
        }
    }
}
