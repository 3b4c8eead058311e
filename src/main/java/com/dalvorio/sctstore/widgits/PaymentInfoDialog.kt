/*
 * Shows a non-cancellable dialog with a member's payment details, switching between a plain
 * payment-info view and a success view. All layout and binding happens once from the init block,
 * so the data passed in stays fixed for the dialog's life. Which ali account and bank rows are
 * visible depends on which fields of info.data are filled. Every field's text is then bound, and
 * only the close button can dismiss the dialog.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.main.confirmOrder.MemberPaymentInfoData

/**
 * 支付信息
 */
class PaymentInfoDialog(context: Context, val info: MemberPaymentInfoData, val isConfirm: Boolean) : Dialog(context, R.style.DialogStyle) {

    /**
     * Runs inside the constructor, so the views are laid out and bound before any caller can call
     * show().
     */
    init {
        initView()
    }

    private fun initView() {
        // The no-title feature has to be requested before setContentView, because requesting it
        // after content is added throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_payment_info)
        // Both touch-outside and back-button cancelling are turned off, which leaves the close
        // button as the only way to leave.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // On confirm, the payment-info text becomes INVISIBLE rather than GONE, so it keeps its
        // layout space while the success icon, text and notice appear; otherwise the success text
        // and notice are GONE and take no space.
        if (isConfirm) {
            findViewById<TextView>(R.id.tv_payment_info)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_success)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_success)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_notice)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_payment_info)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_success)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_success)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_notice)?.visibility = View.GONE
        }

        // When info.data is null the safe call yields null, which counts as empty, so the ali
        // account row is hidden.
        if (!info.data?.aliAccount.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_ali_account_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_ali_account).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_ali_account_title).visibility = View.GONE
            findViewById<TextView>(R.id.tv_ali_account).visibility = View.GONE
        }

        // The bank block appears only when bank, card number and name are all non-empty; for
        // example, a bank and card number with a blank name hides all six texts and the three
        // divider lines.
        if (!info.data?.bank.isNullOrEmpty() && !info.data?.cardNo.isNullOrEmpty() && !info.data?.name.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_name_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_bank_name_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_bank_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_bank_num_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_bank_num).visibility = View.VISIBLE
            findViewById<View>(R.id.v_line).visibility = View.VISIBLE
            findViewById<View>(R.id.v_line1).visibility = View.VISIBLE
            findViewById<View>(R.id.v_line2).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_name_title).visibility = View.GONE
            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_bank_name_title).visibility = View.GONE
            findViewById<TextView>(R.id.tv_bank_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_bank_num_title).visibility = View.GONE
            findViewById<TextView>(R.id.tv_bank_num).visibility = View.GONE
            findViewById<View>(R.id.v_line).visibility = View.GONE
            findViewById<View>(R.id.v_line1).visibility = View.GONE
            findViewById<View>(R.id.v_line2).visibility = View.GONE
        }

        // Text is bound even for rows hidden above, and a null value just leaves that TextView
        // blank.
        findViewById<TextView>(R.id.tv_pay_code)?.text = info.data?.payCode
        findViewById<TextView>(R.id.tv_name)?.text = info.data?.name
        findViewById<TextView>(R.id.tv_bank_name)?.text = info.data?.bank
        findViewById<TextView>(R.id.tv_bank_num)?.text = info.data?.cardNo
        findViewById<TextView>(R.id.tv_ali_account)?.text = info.data?.aliAccount

        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            // The isShowing check means dismiss is only called while the dialog is on screen.
            if (isShowing) {
                dismiss()
            }
        }
    }

}
