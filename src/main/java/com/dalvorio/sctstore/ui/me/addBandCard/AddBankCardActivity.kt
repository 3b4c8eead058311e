/*
 * Collects the data for a new bank card and sends it through AddBankCardViewModel. The user types
 * the account name, branch and card number, and picks a bank in SelectBankActivity. The picked
 * bank returns through onActivityResult into bankData and is shown on the select button. The
 * confirm button runs addBankCard, which checks the fields in order, shows a loading indicator and
 * passes a string map to the view model. The screen watches two view model signals: isAdd closes
 * it, and isComplete hides the loading indicator. initViewModel must run before confirm is tapped,
 * or the request is skipped because viewModel is still null.
 */
package com.dalvorio.sctstore.ui.me.addBandCard

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.kyleduo.switchbutton.SwitchButton
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.selectBank.BankListData
import com.dalvorio.sctstore.ui.me.selectBank.SelectBankActivity
import com.dalvorio.sctstore.utils.UiUtil

import java.util.HashMap

class AddBankCardActivity : BaseActivity() {

    /**
     * Set in initViewModel; the null-safe calls in addBankCard do nothing until then.
     */
    private var viewModel: AddBankCardViewModel? = null
    /**
     * Filled only by onActivityResult; stays null until a bank is picked, and addBankCard refuses
     * to submit while it is null.
     */
    private var bankData: BankListData.Body? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //Android 6.0 设置状态栏文字为深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()

        findViewById<TextView>(R.id.btn_select_bank)?.setOnClickListener {
            SelectBankActivity.start(this@AddBankCardActivity)
        }
        findViewById<Button>(R.id.btn_confirm)?.setOnClickListener {
            addBankCard()
        }
    }

    companion object {
        fun start(context: Context?) {
            val intent = Intent(context ?: return, AddBankCardActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Checks run in on-screen order and stop at the first failure with its toast, so only one
     * message shows per tap.
     */
    private fun addBankCard() {
        val openName = findViewById<EditText>(R.id.et_account_name)?.text?.trim()
        if (openName.toString().isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.hint_input_open_account_name))
            return
        }

        if (bankData == null) {
            ToastUtil.showToast(App.appContext, getString(R.string.hint_select_bank))
            return
        }

        val subBank = findViewById<EditText>(R.id.et_sub_bank)?.text?.trim()
        if (subBank.toString().isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.sub_bank))
            return
        }

        val bankCardNumber = findViewById<EditText>(R.id.et_bank_card_number)?.text?.trim()
        if (bankCardNumber.toString().isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.input_bank_card_number))
            return
        }

        // The loading indicator stays up until the view model's isComplete emits.
        UiUtil.showLoading(this)

        // The keys are the field names sent to the view model; each value is trimmed text, and
        // bankId is converted to a string.
        val postInfo = HashMap<String, String>()
        postInfo["openname"] = findViewById<EditText>(R.id.et_account_name)?.text?.trim().toString()
        postInfo["bankId"] = bankData?.bankId.toString()
        postInfo["openingname"] = findViewById<EditText>(R.id.et_sub_bank)?.text?.trim().toString()
        postInfo["cardno"] =
            findViewById<EditText>(R.id.et_bank_card_number)?.text?.trim().toString()
        // Comparing with true treats a missing switch the same as off, so isDefault is "0" unless
        // the switch is found and checked.
        if (findViewById<SwitchButton>(R.id.btn_set_default)?.isChecked == true) {
            postInfo["isDefault"] = "1"
        } else {
            postInfo["isDefault"] = "0"
        }

        viewModel?.addBankCard(postInfo, this)
    }

    private fun initViewModel() {
        viewModel =
            ViewModelProviders.of(this@AddBankCardActivity).get(AddBankCardViewModel::class.java)
        // Any value from isAdd closes the screen, whatever that value is.
        viewModel?.isAdd?.observe(this, Observer {
            finish()
        })
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code is ignored, so the earlier bank choice, if any,
        // is kept.
        if (requestCode == SelectBankActivity.REQUEST_TYPE_SELECT_BANK && (resultCode == Activity.RESULT_OK)) {
            // The safe cast yields null if the extra is missing or of another type; that clears
            // bankData and blocks the next submit.
            bankData = data?.getSerializableExtra(SelectBankActivity.RESULT_BANK_DATA) as? BankListData.Body
            findViewById<TextView>(R.id.btn_select_bank)?.text = bankData?.bankname
        }
    }

    private fun initToolbar() {
        val customToolbar = findViewById<View>(R.id.custom_toolbar)
        customToolbar?.setBackgroundColor(
            ContextCompat.getColor(
                App.appContext,
                R.color.colorWhite
            )
        )
        val leftBtn = findViewById<ImageButton>(R.id.btn_toolbar_left)
        leftBtn?.setOnClickListener {
            finish()
        }
        val toolbarTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        toolbarTitle?.text = getString(R.string.add_new_bank_card)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_bank_card
    }
}
