/*
 * Collects a real name and an ID number and submits them through RealNameViewModel, showing a
 * rejection reason first if one was passed in. Callers open it with start, which puts the reason
 * into the intent, and initView reads it back, sets up the toolbar and view model, then wires the
 * submit button. A submit shows a loading indicator, which is hidden when the view model posts to
 * isComplete(). The screen closes when isRealName receives a value. initViewModel runs before the
 * button is wired, so viewModel is already set when a click can happen.
 */
package com.dalvorio.sctstore.ui.me.realName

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
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.utils.UiUtil

class RealNameActivity : BaseActivity() {

    private var viewModel: RealNameViewModel?= null

    /**
     * The reason read from the intent; an empty string means there is nothing to show.
     */
    private var rejectReason = ""


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        rejectReason = intent.getStringExtra(REJECT_REASON)

        initToolbar()
        initViewModel()

        // An empty reason hides both the reject title and the reject text, and any other value
        // shows both, with the reason as the text.
        if(rejectReason.isEmpty()) {
            findViewById<TextView>(R.id.tv_reject_title)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_reject)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_reject_title)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reject)?.visibility = View.VISIBLE


            findViewById<TextView>(R.id.tv_reject)?.text = rejectReason
        }

        findViewById<Button>(R.id.btn_submit)?.setOnClickListener {
            // The text is trimmed before the check, so whitespace-only input counts as empty; each
            // failed check shows a toast and returns without sending anything.
            val name = findViewById<EditText>(R.id.et_input_name)?.text?.trim()
            if (name.toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.real_name))
                return@setOnClickListener
            }

            val cardId = findViewById<EditText>(R.id.et_input_card_id)?.text?.trim()
            if (cardId.toString().isEmpty()) {
                ToastUtil.showToast(App.appContext, getString(R.string.card_id_num))
                return@setOnClickListener
            }

            // Loading is shown only after both checks pass, so returning early with a toast never
            // leaves the indicator on screen.
            UiUtil.showLoading(this)

            // The request body uses the keys trueName and identity, with both values read again
            // from the fields and trimmed.
            val bodyMap = HashMap<String, String>()
            bodyMap["trueName"] = findViewById<EditText>(R.id.et_input_name)?.text?.trim().toString()
            bodyMap["identity"] = findViewById<EditText>(R.id.et_input_card_id)?.text?.trim().toString()



            // The activity is passed as the lifecycle provider that the request is bound to.
            viewModel?.realNameCheck(bodyMap, this)
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RealNameViewModel::class.java)

        // Any value posted to isRealName closes the screen, because the Boolean itself is not
        // checked.
        viewModel?.isRealName?.observe(this, Observer {
            finish()
        })
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    private fun initToolbar() {
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.real_name_certification)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_real_name
    }

    companion object {
        /**
         * A null context returns without starting anything; the reason is stored under
         * REJECT_REASON, which initView reads.
         */
        fun start(context: Context?, rejectReason: String) {
            val intent = Intent(context ?: return, RealNameActivity::class.java)
            intent.putExtra(REJECT_REASON, rejectReason)
            context.startActivity(intent)
        }

        private const val REJECT_REASON = "REJECT_REASON"
    }
}
