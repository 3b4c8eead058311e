/*
 * Builds a centered, untitled dialog that shows a message and two buttons and does nothing itself
 * but route taps. Each button calls one method of the OnClickListener passed to the constructor
 * and hands it the dialog, so the listener decides when to dismiss. Everything is wired in init,
 * so the dialog is ready as soon as it is constructed.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.dalvorio.sctstore.R

/**
 * A two-button prompt. cancelText labels the button that fires onCancelClick and doText the one that
 * fires onDoClick; the dialog stays open until the listener dismisses it.
 */
class ToastDialog(
    context: Context,
    content: String,
    cancelText: String,
    doText: String,
    val listener: OnClickListener
) : Dialog(context, R.style.DialogStyle) {

    interface OnClickListener {
        fun onDoClick(toastDialog: ToastDialog)
        fun onCancelClick(toastDialog: ToastDialog)
    }

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_toast)
        window?.setGravity(Gravity.CENTER)
        val lp = window?.attributes
        // The width is 80% of the display width in pixels; on a 720 px wide screen that is (720 *
        // 0.8).toInt() = 576.
        lp?.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        window?.attributes = lp
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tv_content)?.text = content
        findViewById<TextView>(R.id.btn_cancel)?.text = cancelText
        findViewById<TextView>(R.id.btn_do)?.text = doText
        findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener { listener.onCancelClick(this) }
        findViewById<TextView>(R.id.btn_do)?.setOnClickListener { listener.onDoClick(this) }
    }
}
