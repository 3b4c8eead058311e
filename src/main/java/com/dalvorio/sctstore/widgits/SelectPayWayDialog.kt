/*
 * Builds a non-cancellable payment-method dialog pinned to the bottom of the screen at full width,
 * set up once from init, where the close button dismisses it.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.dalvorio.sctstore.R

/**
 * 选择支付方式
 */
class SelectPayWayDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    init {
        initView()
    }

    private fun initView() {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_pay_way)

        // The attributes are read, changed to full width and content height, then assigned back so
        // the window applies the new size.
        window?.setGravity(Gravity.BOTTOM)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<ImageView?>(R.id.btn_close)?.setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }

        findViewById<Button?>(R.id.btn_confirm_pay)?.setOnClickListener {

        }
    }

}
