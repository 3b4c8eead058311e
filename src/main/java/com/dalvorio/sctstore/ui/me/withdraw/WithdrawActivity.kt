/*
 * Lets the user enter a withdrawal amount, pick a receiving account and type a pay password, then
 * submits the withdrawal. Requests for balance, fee rate and withdrawal ways go through viewModel,
 * so they do nothing until initViewModel has set it. LiveData observers write the replies into
 * balance, fee and withdrawWay. A text watcher runs calFee on every edit and puts back the
 * previous text when the amount exceeds the balance. The confirm button checks its inputs, shows
 * loading and posts the request; isComplete hides loading and isWithdraw closes the screen.
 */
package com.dalvorio.sctstore.ui.me.withdraw

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.addBandCard.AddBankCardActivity
import com.dalvorio.sctstore.ui.me.withdrawDetail.WithdrawDetailActivity
import com.dalvorio.sctstore.utils.StringUtils
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.SelectWithdrawWayDialog

import kotlinx.android.synthetic.main.activity_witdraw.*

import java.math.BigDecimal

class WithdrawActivity : BaseActivity() {

    companion object {
        fun start(aty: Context?) {
            // A null context returns before any intent is sent.
            val intent = Intent(aty ?: return, WithdrawActivity::class.java)
            aty.startActivity(intent)
        }
    }

    private var viewModel: WithdrawViewModel? = null
    /**
     * Rate multiplied by the amount in calFee; until the config arrives it is zero, so the shown
     * fee is 0.
     */
    private var fee = BigDecimal.ZERO
    /**
     * Upper limit enforced by calFee; while it is still zero, any amount above zero is rejected
     * and rolled back.
     */
    private var balance = BigDecimal.ZERO
    /**
     * 记录输入原结果
     */
    private val prevText = arrayOf("")
    /**
     * 记录输入框的起始位置
     */
    private val prevStart = intArrayOf(0)
    var selectWithdrawWay: WithdrawData.Body? = null
    var withdrawWay = WithdrawData()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //这个flag可以设置状态栏字体为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        // By onTextChanged the field already holds the new text, so calFee judges the edited
        // value.
        et_input_money?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                prevText[0] = s.toString()
                prevStart[0] = start
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 金额超出余额时恢复为修改前的输入
                if (!calFee()) {
                    val prevCaret = prevStart[0]
                    et_input_money?.setText(prevText[0])
                    et_input_money?.setSelection(prevCaret)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        btn_select_receive_account?.setOnClickListener {
            // With no saved ways, the bank card screen opens; onResume fetches the ways again on
            // return.
            if (withdrawWay.data.isNullOrEmpty()) {
                AddBankCardActivity.start(this)
            } else {
                SelectWithdrawWayDialog(this, withdrawWay, object : SelectWithdrawWayDialog.OnItemClickListener {
                    override fun onItemCick(value: WithdrawData.Body) {
                        selectWithdrawWay = value
                        // Type 2 gets a fixed string resource as its label, and every other type
                        // shows its bank name.
                        if (value.type == 2) {
                            btn_select_receive_account?.text = getString(R.string.zhi_fu_bao)
                        } else {
                            btn_select_receive_account?.text = value.bank
                        }
                    }
                }).show()
            }
        }
        btn_confirm_withdraw?.setOnClickListener {
            val amount = et_input_money?.text?.trim()?.toString() ?: ""
            // Rejects "", non-decimal text and amounts of zero or less, so "0" and "-1" both fail.
            if (amount.isEmpty() || !StringUtils.isDecimal(amount) || BigDecimal(amount) <= BigDecimal.ZERO) {
                ToastUtil.showToast(this, getString(R.string.input_money))
            } else if (btn_select_receive_account?.text.toString().isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.select_receive_account))
            } else if (et_input_pwd?.text.toString().isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.pay_password))
            } else {
                // The isComplete observer hides this loading view.
                UiUtil.showLoading(this)
                withDraw()
            }
        }
    }

    override fun initData() {
        super.initData()
        // One loading view covers all three requests, and the first isComplete emission hides it.
        UiUtil.showLoading(this)
        getMeBalance()
        getWithDrawConfig()
        getWithDrawWay()
    }

    /**
     * Refreshes on every resume, so a card added in AddBankCardActivity shows up on return.
     */
    override fun onResume() {
        super.onResume()
        getMeBalance()
        getWithDrawConfig()
        getWithDrawWay()
    }

    private fun getWithDrawConfig() {
        viewModel?.getWithDrawConfig(this)
    }

    private fun getMeBalance() {
        viewModel?.getMeBalance(this)
    }

    private fun getWithDrawWay() {
        viewModel?.getWithDrawWay(HashMap(), this)
    }

    private fun withDraw() {
        val map = HashMap<String, String>().apply {
            put("amount", et_input_money?.text?.trim().toString())
            // type comes from the picked way, which the account check above does not itself
            // confirm.
            put("type", selectWithdrawWay?.type.toString())
            put("pwd", et_input_pwd?.text.toString())
        }
        viewModel?.withDraw(map, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WithdrawViewModel::class.java)
        viewModel?.meBalance?.observe(this, Observer {
            it?.data?.let { data ->
                if (data.isNotEmpty()) {
                    // Only empty strings are skipped; text that is not numeric makes BigDecimal
                    // throw.
                    balance = BigDecimal(data)
                    tv_balance?.text = data
                }
            }
        })
        viewModel?.withdrawConfig?.observe(this, Observer {
            it?.data?.let { data ->
                if (data.isNotEmpty()) {
                    fee = BigDecimal(data)
                }
            }
        })
        viewModel?.withdrawWay?.observe(this, Observer {
            it?.let { data ->
                withdrawWay = data
            }
        })
        // Any emission closes the screen, whatever its value.
        viewModel?.isWithdraw?.observe(this, Observer {
            finish()
        })
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    /**
     * Returns false only when a decimal amount exceeds balance, so an amount equal to the balance
     * passes. A non-empty non-decimal text such as "." leaves the fee text unchanged and returns
     * true.
     */
    private fun calFee(): Boolean {
        val amount = et_input_money?.text.toString()
        if (StringUtils.isDecimal(amount)) {
            val amountBigDecimal = BigDecimal(amount)
            val balanceComparison = amountBigDecimal.compareTo(this.balance)
            if (balanceComparison > 0) return false
            // Example: 100 × 0.005 = 0.500, scaled down to 0.50000000 and stripped to 0.5.
            // toPlainString avoids exponent forms such as 1E+1.
            val feeAmount = amountBigDecimal
                    .multiply(fee)
                    .setScale(8, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros()
            tv_fee?.text = feeAmount.toPlainString()
        } else if (amount.isEmpty()) {
            tv_fee?.text = ""
        }
        return true
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.withdraw)
        btn_toolbar_right?.text = getString(R.string.detail)
        btn_toolbar_right?.setOnClickListener {
            WithdrawDetailActivity.start(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_witdraw
    }

}
