/*
 * Bottom sheet that asks for a payment password to confirm receipt. The confirm button rejects
 * empty input with a toast. Otherwise it hands the trimmed password to onConfirm and then closes.
 * The close button just dismisses, without calling the listener.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App

class ConfirmReceiveDialog(context: Context, val onItemClickListener: OnItemClickListener) :
    Dialog(context, R.style.DialogStyle) {

    init {
        initView()
    }

    private fun initView() {
        val window = window
        // This must come before setContentView, since title features cannot be requested once
        // content exists.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm_receive)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        setCanceledOnTouchOutside(false)
        // Back and outside taps are ignored, so only the two buttons close the sheet.
        setCancelable(false)
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            if (isShowing) dismiss()
        }

        findViewById<Button>(R.id.btn_confirm)?.setOnClickListener {
            val input = findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString()
            if (input.isEmpty()) {
                ToastUtil.showToast(
                    App.appContext,
                    context.getString(R.string.hint_input_pay_password)
                )
                return@setOnClickListener
            }
            // The field is read again here. onConfirm runs before dismiss, so the listener still
            // sees the dialog showing.
            onItemClickListener.onConfirm(
                findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString()
            )
            // isShowing avoids a second dismiss if the listener has already closed the dialog.
            if (isShowing) dismiss()
        }
    }

    interface OnItemClickListener {
        fun onConfirm(pwd: String)
    }
}
