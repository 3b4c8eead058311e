/*
 * Shows a bottom-anchored dialog for exchanging points for a product. It displays the current
 * balance and the amount needed, then collects a payment password. The close icon and the confirm
 * button report through the supplied OnItemClickListener. The dialog never dismisses itself, so
 * the listener must do that.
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
import android.widget.TextView
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import java.math.BigDecimal

/**
 * 积分兑换商品页面dialog
 */
class ConvertProductDialog(context: Context, private val totalPrice: BigDecimal, val orderId: String, val balance: BigDecimal, val onItemClickListener: OnItemClickListener) :
    Dialog(context, R.style.DialogStyle) {

    init {

        initView()
    }

    private fun initView() {
        val window = window
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_convert_product)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        setCanceledOnTouchOutside(false)
        // Back presses and outside taps are both disabled, so the listener callbacks are the only
        // way out.
        setCancelable(false)


        // toPlainString keeps large values out of exponent form; for example, 1E+3 is shown as
        // 1000.
        findViewById<TextView>(R.id.tv_integral_sun)?.text=balance.toPlainString()
        findViewById<TextView>(R.id.tv_need_integral_sun)?.text=totalPrice.toPlainString()





        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            onItemClickListener.onClose()
        }
        findViewById<Button>(R.id.btn_confirm_pay)?.setOnClickListener {
            // Whitespace is trimmed first, so a password of only spaces counts as empty and shows
            // the hint toast instead of calling the listener.
            if (findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, context.getString(R.string.hint_input_pay_pwd))
                return@setOnClickListener
            }
            onItemClickListener.onPayClick(findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString())
        }
    }

    interface OnItemClickListener {
        fun onClose()
        fun onPayClick( pwd: String)
    }



}
