/*
 * Shows the screen reached after an evaluation is submitted: a back button, a button that opens
 * the evaluation's detail, and a list of products loaded through EvaluateCenterViewModel with type
 * 0. initView sets up the toolbar, the view model observers, the buttons and the adapter, and
 * initData then shows a loading indicator and sends the request. Results reach the screen only
 * through LiveData: the list observer refills the adapter, and the completion observer hides the
 * loading indicator. The request depends on initViewModel having run, because a null view model
 * makes the safe call skip the request.
 */
package com.dalvorio.sctstore.ui.me.evaluateSuccess

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.editEvaluate.EditEvaluateActivity
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterListData
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterViewModel
import com.dalvorio.sctstore.ui.me.evaluateDetail.EvaluateDetailActivity
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_evaluate_success.*

class EvaluateSuccessActivity : BaseActivity() {
    companion object {
        private const val ORDER_ID = "ORDER_ID"
        /**
         * A null context starts nothing; it returns before the intent is built.
         */
        fun start(context: Context?, evaluateId: String) {
            val intent = Intent(context ?: return, EvaluateSuccessActivity::class.java)
            // The id is stored under ORDER_ID and read back into evaluateId in initView, which
            // later passes it to EvaluateDetailActivity.
            intent.putExtra(ORDER_ID, evaluateId)
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //动态设置为白底黑字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        evaluateId = intent.getStringExtra(ORDER_ID)
        initToolbar()
        initViewModel()
        // Both this button and the toolbar's left button simply close the screen.
        btn_back_main?.setOnClickListener { finish() }
        btn_see_evaluate?.setOnClickListener {
            EvaluateDetailActivity.start(this, evaluateId)
            // Finishing after starting the detail screen takes this screen off the back stack, so
            // pressing back from the detail does not return here.
            finish()
        }
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        evaluateSuccessAdapter = EvaluateSuccessAdapter(this)
        evaluateSuccessAdapter?.onItemClickListener =
            object : EvaluateSuccessAdapter.OnItemClickListener {
                override fun onEditEvaluateClick(value: EvaluateCenterListData.Body) {
                    // toString on a nullable Kotlin value gives the text "null" when the value is
                    // null, so both arguments are always non-null strings.
                    EditEvaluateActivity.start(
                        this@EvaluateSuccessActivity,
                        value.orderDetailId.toString(),
                        value.goodsIcon.toString()
                    )

                }

            }
        rv_list?.adapter = evaluateSuccessAdapter

    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getEvaluateProductCenterList()
    }

    private var evaluateSuccessAdapter: EvaluateSuccessAdapter? = null
    private var evaluateId: String = ""
    private fun getEvaluateProductCenterList() {
        val map = HashMap<String, String>()
        // The request map carries type as the string "0".
        map["type"] = 0.toString()
        evaluateProductCenterViewModel?.getEvaluateProductCenterList(map, this)
    }

    private var evaluateProductCenterViewModel: EvaluateCenterViewModel? = null
    private fun initViewModel() {
        evaluateProductCenterViewModel =
            ViewModelProviders.of(this).get(EvaluateCenterViewModel::class.java)
        evaluateProductCenterViewModel?.evaluateProductCenterListData?.observe(this,
            Observer {
                // A null response or null data refreshes the adapter with an empty list, which
                // clears any rows already shown.
                evaluateSuccessAdapter?.refreshData(it?.data ?: ArrayList())
            })
        evaluateProductCenterViewModel?.isComplete()?.observe(this, Observer {
            // This is the only place the loading indicator shown in initData is hidden, so it
            // stays visible until isComplete emits.
            UiUtil.hideLoading()
        })
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(
            ContextCompat.getColor(
                App.appContext,
                R.color.colorWhite
            )
        )
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.evaluate_success)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_success
    }
}
