/*
 * Bottom-anchored payment sheet that lets the user settle an order from account balance, WeChat
 * Pay or Alipay. The constructor runs initView once; it sets up the window, fills in the amounts
 * and preselects a method by comparing balance with totalPrice. The three selector TextViews hold
 * the current choice in their isSelected flags, and selectPayWay keeps exactly one of them set.
 * Each selector's click handler relabels the confirm button and shows or hides the password field.
 * The confirm handler reads those flags and fires a single listener callback, and closing is
 * handed to onClose.
 */
package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import java.math.BigDecimal

/**
 * @description 支付弹窗
 */
class PayOrderDialog(context: Context,private val totalPrice: BigDecimal,val orderId:String,val balance: BigDecimal,val onItemClickListener: OnItemClickListener) : Dialog(context, R.style.DialogStyle) {

    /**
     * Callbacks the host implements. Only the balance and combination paths pass the typed
     * password; the WeChat and Alipay callbacks receive an empty string.
     */
    interface OnItemClickListener {
        /**
         * 余额支付
         */
        fun onBalancePayClick(pwd: String)

        /**
         * 微信支付
         */
        fun onWeChatPayClick(pwd: String)

        /**
         * 支付宝支付
         */
        fun onAliPayClick(pwd: String)

        /**
         * 组合支付
         */
        fun onCombinationPayClick(pwd: String)

        /**
         * 关闭支付对话框
         */
        fun onClose()
    }

    /**
     * Views are wired inside the constructor, so the dialog is complete before show() is called.
     */
    init {
        initView()
    }

    private fun initView() {
        val window = window
        // requestFeature must run before setContentView, otherwise Android throws when content has
        // already been added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_pay_order)
        window?.setGravity(Gravity.BOTTOM) //出现在底部
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Assigning the attributes back is what applies the full-width, wrap-height size.
        window?.attributes = attributes
        // Back presses and outside taps are ignored, so the only way out in this code is the close
        // button calling the listener.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<TextView>(R.id.tv_pay_money)?.text = "\u00a5${totalPrice}"
        findViewById<TextView>(R.id.tv_balance)?.text = String.format(context.getString(R.string.available_balance_rmb),balance.toPlainString())
        // A positive balance shows and preselects the balance row. With a total of 50 and a
        // balance of 30, the combination tag shows, the password field hides and the button reads
        // combination pay. With a total of 20 and a balance of 30, the password field stays
        // visible.
        if (balance > BigDecimal.ZERO) {
            findViewById<ImageView>(R.id.iv_integral_pay_logo)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_integral_pay_title)?.visibility = View.VISIBLE
            // INVISIBLE keeps the tag's space in the layout, unlike the GONE used below.
            findViewById<TextView>(R.id.tv_combination_pay_tag)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.btn_select_balance_pay)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_balance)?.visibility = View.VISIBLE
            findViewById<View>(R.id.v_line1)?.visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_input_pwd)?.visibility = View.VISIBLE
            selectPayWay(findViewById(R.id.btn_select_balance_pay))
            if (totalPrice > balance) {
                findViewById<TextView>(R.id.tv_combination_pay_tag)?.visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_input_pwd)?.visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_confirm_pay)?.text = context.getString(R.string.combination_pay)
            }
        } else {
            // With a zero or negative balance, the whole balance row collapses and WeChat Pay
            // becomes the default.
            findViewById<ImageView>(R.id.iv_integral_pay_logo)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_integral_pay_title)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_combination_pay_tag)?.visibility = View.GONE
            findViewById<TextView>(R.id.btn_select_balance_pay)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_balance)?.visibility = View.GONE
            findViewById<View>(R.id.v_line1)?.visibility = View.GONE
            findViewById<EditText>(R.id.et_input_pwd)?.visibility = View.INVISIBLE
            findViewById<Button>(R.id.btn_confirm_pay)?.text = context.getString(R.string.confirm_pay)
            selectPayWay(findViewById<TextView>(R.id.btn_select_we_chat_pay))
        }
        findViewById<TextView>(R.id.btn_select_balance_pay)?.setOnClickListener {
            // Tapping the method that is already selected changes nothing.
            if (findViewById<TextView>(R.id.btn_select_balance_pay)?.isSelected == true) {
                return@setOnClickListener
            }
            selectPayWay(findViewById<TextView>(R.id.btn_select_balance_pay))
            // This repeats the split from initView so the UI matches when the user switches back
            // to balance.
            if (totalPrice > balance) {
                findViewById<Button>(R.id.btn_confirm_pay)?.text = context.getString(R.string.combination_pay)
                findViewById<EditText>(R.id.et_input_pwd)?.visibility = View.INVISIBLE
            } else {
                findViewById<Button>(R.id.btn_confirm_pay)?.text = context.getString(R.string.confirm_pay)
                findViewById<EditText>(R.id.et_input_pwd)?.visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.btn_select_we_chat_pay)?.setOnClickListener { //选择微信支付
            if (findViewById<TextView>(R.id.btn_select_we_chat_pay)?.isSelected == true)
                return@setOnClickListener
            selectPayWay(findViewById(R.id.btn_select_we_chat_pay))
            findViewById<Button>(R.id.btn_confirm_pay)?.text = context.getString(R.string.confirm_pay)
            findViewById<EditText>(R.id.et_input_pwd)?.visibility = View.INVISIBLE
        }
        findViewById<TextView>(R.id.btn_select_ali_pay)?.setOnClickListener { //选择支付宝支付
            if (findViewById<TextView>(R.id.btn_select_ali_pay)?.isSelected == true)
                return@setOnClickListener
            selectPayWay(findViewById(R.id.btn_select_ali_pay))
            findViewById<Button>(R.id.btn_confirm_pay)?.text = context.getString(R.string.confirm_pay)
            findViewById<EditText>(R.id.et_input_pwd)?.visibility = View.INVISIBLE
        }
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener { onItemClickListener.onClose() }
        findViewById<Button>(R.id.btn_confirm_pay)?.setOnClickListener {
            // The branches follow the selection flags that selectPayWay keeps exclusive, so at
            // most one callback fires per tap.
            if (findViewById<TextView>(R.id.btn_select_balance_pay)?.isSelected == true) {
                //选中的是余额支付
                if (totalPrice > balance) {
                    onItemClickListener.onCombinationPayClick(findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString())
                } else {
                    // When the balance covers the total, an empty trimmed password shows a toast
                    // and stops before any callback.
                    if (findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString().isEmpty()) {
                        ToastUtil.showToast(App.appContext, context.getString(R.string.hint_input_pay_pwd))
                        return@setOnClickListener
                    }
                    onItemClickListener.onBalancePayClick(findViewById<EditText>(R.id.et_input_pwd)?.text?.trim().toString())
                }
            } else if (findViewById<TextView>(R.id.btn_select_we_chat_pay)?.isSelected == true) {//微信支付
                onItemClickListener.onWeChatPayClick("")
            } else if (findViewById<TextView>(R.id.btn_select_ali_pay)?.isSelected == true) {//支付宝支付
                onItemClickListener.onAliPayClick("")
            }
        }
    }

    /**
     * Each flag is set from an id comparison, so the passed view becomes the sole selection. A
     * view that is none of the three clears all of them.
     */
    private fun selectPayWay(view: View) {
        findViewById<TextView>(R.id.btn_select_balance_pay)?.isSelected = view.id == R.id.btn_select_balance_pay
        findViewById<TextView>(R.id.btn_select_we_chat_pay)?.isSelected = view.id == R.id.btn_select_we_chat_pay
        findViewById<TextView>(R.id.btn_select_ali_pay)?.isSelected = view.id == R.id.btn_select_ali_pay
    }
}
