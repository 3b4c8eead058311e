/*
 * Shows a list of logistics companies and returns the tapped name to the activity that launched
 * it. Callers open it through start, which uses startActivityForResult. initView sets up the list
 * and the view model, and initData then shows a loading indicator and starts the fetch. Loaded
 * data refreshes the adapter, and the completion signal hides loading and shows the no-content
 * text when the adapter has no rows.
 */
package com.dalvorio.sctstore.ui.me.selectLogisticsCompany

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.utils.UiUtil

class SelectLogisticsCompanyActivity : BaseActivity() {

    private var viewModel: LogisticsCompanyViewModel? = null
    private var selectLogisticsCompanyAdapter: SelectLogisticsCompanyAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_logistics_company
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, the light-status-bar flag asks for dark status bar icons.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_VISIBLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        initToolbar()
        // The observers registered here reach the adapter only through safe calls, so the adapter
        // can be assigned after them.
        initViewModel()
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        selectLogisticsCompanyAdapter = SelectLogisticsCompanyAdapter()
        selectLogisticsCompanyAdapter?.onItemClickListener = object : SelectLogisticsCompanyAdapter.OnItemClickListener {
            // Puts the tapped name in the result extra, sets RESULT_OK and closes the screen.
            override fun onContainerClick(value: String) {
                val intent = Intent()
                intent.putExtra(RESULT_LOGISTICS_COMPANY_DATA, value)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = selectLogisticsCompanyAdapter
    }

    override fun initData() {
        super.initData()
        // The indicator stays up until the isComplete observer hides it.
        UiUtil.showLoading(this)
        getLogisticsCompanyList()
    }

    private fun getLogisticsCompanyList() {
        viewModel?.getLogisticsCompanyList(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(LogisticsCompanyViewModel::class.java)
        viewModel?.logisticsCompanyData?.observe(this, Observer {
            // A response without a list leaves the adapter's current rows unchanged.
            if (it?.data != null) {
                selectLogisticsCompanyAdapter?.refreshData(it.data)
            }
        })
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
            // The decision uses the adapter's row count, so an empty list response (0 rows) makes
            // the no-content text visible.
            findViewById<TextView>(R.id.tv_no_content)?.visibility = if ((selectLogisticsCompanyAdapter?.data?.size ?: 0) > 0) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        })
    }

    private fun initToolbar() {
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.select_logistics_company)
    }

    companion object {

        /**
         * Extra key under which the chosen company name is returned.
         */
        const val RESULT_LOGISTICS_COMPANY_DATA = "resultBankData"
        const val REQUEST_TYPE_SELECT_LOGISTICS_COMPANY = 33

        /**
         * 启动
         */
        fun start(activity: Activity?) {
            // With a null activity nothing is started; it returns before the intent is built.
            val intent = Intent(
                    activity ?: return,
                    SelectLogisticsCompanyActivity::class.java
            )
            // The result reaches the calling activity's onActivityResult with request code 33.
            activity.startActivityForResult(intent, REQUEST_TYPE_SELECT_LOGISTICS_COMPANY)
        }
    }
}
