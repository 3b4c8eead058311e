/*
 * Shows a two-button confirm prompt and a single app-wide loading spinner. The spinner is held in
 * one shared field, so showLoading and hideLoading must be paired. While a spinner is shown, later
 * showLoading calls do nothing. hideLoading dismisses it and clears the field so the next call
 * builds a fresh one.
 */
package com.dalvorio.sctstore.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R

object UiUtil {

    private var loadingDialog: Dialog? = null

    fun confirm(
        context: Context,
        content: String,
        title: String,
        cancelString: String,
        okString: String,
        onCancel: View.OnClickListener?,
        onclick: View.OnClickListener?
    ) {
        val dialog =
            AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setNegativeButton(cancelString, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // The button's View is not available here, so callers' listeners receive
                        // null and must not use the view argument. AlertDialog closes itself after
                        // either button is pressed.
                        onCancel?.onClick(null)
                    }
                }).setPositiveButton(okString, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        onclick?.onClick(null)
                    }
                }).create()
        // With back and outside taps disabled, the user can close the prompt only through its two
        // buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // The dialog's buttons exist only once it is shown, so the all-caps override must come
        // after show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).also { it.isAllCaps = false }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).also { it.isAllCaps = false }
    }

    fun showLoading(context: Context) {
        if (loadingDialog != null) return
        loadingDialog = Dialog(context, R.style.LoadingDialog)
        loadingDialog?.setCancelable(false)
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.setContentView(R.layout.dialog_loading)
        loadingDialog?.show()
        loadingDialog?.findViewById<ImageView>(R.id.iv_loading)?.let {
            // Glide ties this animation load to the lifecycle of the given context.
            Glide.with(context).load(R.drawable.load).into(it)
        }
    }

    fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

}
