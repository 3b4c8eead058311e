/*
 * Shows a bottom-anchored payment dialog for a member order, with the price and a choice between
 * WeChat Pay and Alipay that behaves like a two-option radio group. selectPayWay keeps exactly one
 * option selected, with WeChat selected by default. The confirm button reads that selection and
 * calls the matching OnItemClickListener method. Closing is reported through onClose, and the
 * dialog does not dismiss itself.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.sctstore.R
import java.math.BigDecimal

/**
 * 会员支付页面dialog
 */
class PayMemberOrderDialog(context: Context, private val totalPrice: BigDecimal, val orderId: String, val onItemClickListener: OnItemClickListener) :
    Dialog(context, R.style.DialogStyle) {

    init {

        initView()
    }

    private fun initView() {
        val window = window
        // This is requested before setContentView, which Android requires for window features.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_pay_member_order)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        setCanceledOnTouchOutside(false)
        // Neither back presses nor outside taps close the dialog; only the listener can.
        setCancelable(false)
        // BigDecimal.toString keeps the scale; for example, 12.50 shows as ¥12.50.
        findViewById<TextView>(R.id.tv_pay_money)?.text = "¥" + totalPrice
        // WeChat is preselected so confirm always has a selection; the !! throws if the layout
        // lacks this view.
        selectPayWay(findViewById<TextView>(R.id.btn_select_we_chat_pay)!!)
        // 微信支付
        findViewById<TextView>(R.id.btn_select_we_chat_pay)?.setOnClickListener {
            //微信被选中则返回
            if (findViewById<TextView>(R.id.btn_select_we_chat_pay)?.isSelected == true) {
                // Tapping the option that is already selected changes nothing.
                return@setOnClickListener
            }
            selectPayWay(findViewById<TextView>(R.id.btn_select_we_chat_pay)!!)
        }
        findViewById<TextView>(R.id.btn_select_ali_pay)?.setOnClickListener {
            //支付宝被选中则返回
            if (findViewById<TextView>(R.id.btn_select_ali_pay)?.isSelected == true) {
                return@setOnClickListener
            }
            selectPayWay(findViewById<TextView>(R.id.btn_select_ali_pay)!!)
        }


        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            onItemClickListener.onClose()
        }
        findViewById<Button>(R.id.btn_confirm_pay)?.setOnClickListener {
            // Alipay is checked first; because selectPayWay clears the other option, at most one
            // branch can match.
            if (findViewById<TextView>(R.id.btn_select_ali_pay)?.isSelected == true) {
                onItemClickListener.onAliPayClick()
            } else if (findViewById<TextView>(R.id.btn_select_we_chat_pay)?.isSelected == true) {
                onItemClickListener.onWeChatPayClick()
            }
        }
    }

    private fun selectPayWay(view: View) {
        // Each option's selection comes from comparing the tapped view's id, so selecting one
        // option deselects the other.
        findViewById<TextView>(R.id.btn_select_we_chat_pay)?.isSelected = view.id == R.id.btn_select_we_chat_pay
        findViewById<TextView>(R.id.btn_select_ali_pay)?.isSelected = view.id == R.id.btn_select_ali_pay
    }

    interface OnItemClickListener {
        fun onClose()
        fun onWeChatPayClick()
        fun onAliPayClick()
    }


}
