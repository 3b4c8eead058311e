/*
 * Bottom sheet that asks for a recharge amount and a payment method. Both pay buttons run the same
 * check on the trimmed input, then hand the amount string to the listener's WeChat or Alipay
 * callback. The close button only calls onClose. The dialog never dismisses itself, so the
 * listener decides when it goes away.
 */
package com.dalvorio.sctstore.widgits

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.utils.StringUtils
import java.math.BigDecimal

class BalanceRechargeDialog(val activity: Activity, val onItemClickListener: OnItemClickListener)
    : Dialog(activity, R.style.DialogStyle) {

    init {
        initView()
    }

    private fun initView() {
        val window = window
        // The title feature must be requested before setContentView adds content, otherwise the
        // window throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_recharge)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Reassigning the attributes applies the full-width, wrap-height size to the window.
        window?.attributes = lp
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            onItemClickListener.onClose()
        }
        findViewById<View>(R.id.btn_we_chat_pay)?.setOnClickListener {
            val value = findViewById<EditText>(R.id.et_input_money)?.text?.trim().toString()
            // The checks short-circuit, so BigDecimal is built only from text that isDecimal
            // accepted. The comparison ignores scale, so "0.00" is rejected and "0.01" passes.
            if (value.isEmpty() || !StringUtils.isDecimal(value) || BigDecimal(value) <= BigDecimal.ZERO) {
                ToastUtil.showToast(activity, activity.getString(R.string.input_recharge_money))
                return@setOnClickListener
            }
            // The trimmed text is passed on, not a parsed number, and the dialog stays open.
            onItemClickListener.onWeChatPayClick(value)

        }
        findViewById<View>(R.id.btn_ali_pay)?.setOnClickListener {
            val value = findViewById<EditText>(R.id.et_input_money)?.text?.trim().toString()
            if (value.isEmpty() || !StringUtils.isDecimal(value) || BigDecimal(value) <= BigDecimal.ZERO) {
                ToastUtil.showToast(activity, activity.getString(R.string.input_recharge_money))
                return@setOnClickListener
            }
            // This is the same validation as the WeChat button, so both payment paths accept
            // exactly the same amounts.
            onItemClickListener.onAliPayClick(value)
        }
    }

    interface OnItemClickListener {
        fun onWeChatPayClick(value: String)
        fun onAliPayClick(value: String)
        fun onClose()
    }
}
