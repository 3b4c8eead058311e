/*
 * Shows a list of banks for the user to pick and returns the chosen one to the activity that
 * started it. start launches it for a result. On data init, a loading indicator appears and the
 * view model fetches the list, whose LiveData feeds the adapter. When the request completes, the
 * indicator is hidden and an empty message shows if the adapter holds no rows. Tapping a row sets
 * RESULT_OK with the bank under RESULT_BANK_DATA and closes the screen.
 */
package com.dalvorio.sctstore.ui.me.selectBank

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.selectBank.BankListData.Body
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_select_bank.*

class SelectBankActivity : BaseActivity() {
    private var viewModel: BankListViewModel? = null
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag exists only from API 23, so older devices keep the default
        // status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        rv_list?.layoutManager = LinearLayoutManager(this)
        selectBankAdapter = SelectBankAdapter()
        selectBankAdapter?.onItemClickListener = object : SelectBankAdapter.OnItemClickListener {
            override fun onContainerClick(value: Body) {
                // The bank travels as a Serializable extra, and the caller reads it with key
                // RESULT_BANK_DATA in onActivityResult.
                val intent = Intent()
                intent.putExtra(RESULT_BANK_DATA, value)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        rv_list?.adapter = selectBankAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getBankList()
    }

    private fun getBankList() {
        viewModel?.getBankList(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BankListViewModel::class.java)
        // A response with null data leaves the current list unchanged.
        viewModel?.bankListData?.observe(this, Observer { value ->
            value?.data?.let { bodyList ->
                selectBankAdapter?.refreshData(bodyList)
            }
        })
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
            // This is decided from the adapter, not the response: zero rows or no adapter yet
            // gives 0, so the empty message is shown.
            tv_no_content?.visibility =
                if ((selectBankAdapter?.data?.size ?: 0) > 0) View.INVISIBLE else View.VISIBLE
        })
    }

    private var selectBankAdapter: SelectBankAdapter? = null

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(
            ContextCompat.getColor(
                App.appContext,
                R.color.colorWhite
            )
        )
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.select_bank)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_bank
    }

    companion object {
        fun start(activity: Activity?) {
            activity?.let {
                val intent = Intent(activity, SelectBankActivity::class.java)
                activity.startActivityForResult(intent, REQUEST_TYPE_SELECT_BANK)
            }
        }

        const val REQUEST_TYPE_SELECT_BANK = 22
        const val RESULT_BANK_DATA = "resultBankData"
    }
}
