/*
 * Builds a centered update prompt from the shared Constant.updateAppData response. It shows that
 * response's version and notes, closes on cancel, and on update passes the download address and
 * version to UpdateUtil before closing. The response is read only once, in init, so it must be set
 * before the dialog is constructed.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.utils.UpdateUtil

/**
 * Shows the new version from Constant.updateAppData; "Update" starts the download through UpdateUtil.
 */
class UpdateAppDialog(context: Context?, val activity: FragmentActivity?) :
    Dialog(context!!, R.style.DialogStyle) {

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update_app)
        window?.setGravity(Gravity.CENTER)
        val lp = window?.attributes
        // The width is 80% of the display width in pixels, the same rule ToastDialog uses.
        lp?.width = (context!!.resources.displayMetrics.widthPixels * 0.8).toInt()
        window?.attributes = lp

        val body = Constant.updateAppData?.data
        // A missing response or version shows as "Version " with nothing after it.
        findViewById<TextView>(R.id.tv_version)?.text = "Version ${body?.versionNo ?: ""}"
        findViewById<TextView>(R.id.tv_content)?.text = body?.updateContent ?: ""
        findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btn_update)?.setOnClickListener {
            // UpdateUtil ignores a null address, so a response without one only closes the dialog.
            activity?.let {
                UpdateUtil(it).updateWithCheckPermission(
                    body?.androidDownloadAddress,
                    body?.versionNo.toString(),
                    it.getString(R.string.app_name)
                )
            }
            dismiss()
        }
    }
}
