/*
 * Lists orders in two tabs, waiting to ship (status 1) and shipped (status 2), with
 * pull-to-refresh and paging, and opens SendOrderDetailActivity when a row is tapped. Tab clicks,
 * refresh, load-more and onResume all set pageNum and sendOrderType and then call
 * getSendOrderList, which hands the query to SendOrderViewModel. Two LiveData observers complete
 * the cycle: one replaces or appends rows in SendOrderAdapter depending on whether pageNum is 1,
 * and the other hides loading, toggles the empty hint and ends the refresh or load-more animation.
 * Both observers read pageNum, so it must still hold the requested page when results arrive.
 */
package com.dalvorio.sctstore.ui.me.sendOrder

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.me.sendOrderDetail.SendOrderDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_send_order.*

class SendOrderActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, SendOrderActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_send_order
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏字体为深色，此方法是谷歌提供安卓6.0以上才能用的
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        // Selects the first tab to match the default sendOrderType of 1 before any request is
        // made.
        selectSendOrderType(findViewById(R.id.btn_wait_send))
        btn_wait_send?.setOnClickListener {
            // Tapping the tab that is already shown does nothing, so it neither reloads nor resets
            // paging.
            if (btn_wait_send != null && btn_wait_send.isSelected) return@setOnClickListener

            selectSendOrderType(btn_wait_send)
            sendOrderType = 1
            UiUtil.showLoading(this)
            // A tab switch starts over at page 1, so the observer replaces the other status's rows
            // instead of appending to them.
            pageNum = 1
            getSendOrderList()
        }
        btn_send?.setOnClickListener {
            if (btn_send != null && btn_send.isSelected) return@setOnClickListener

            selectSendOrderType(btn_send)
            sendOrderType = 2
            UiUtil.showLoading(this)
            pageNum = 1
            getSendOrderList()
        }
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        sendOrderAdapter = SendOrderAdapter(this)
        sendOrderAdapter?.onItemClickListener = object : SendOrderAdapter.OnItemClickListener {
            override fun onContainerClick(value: MeSendOrderData.Body) {
                // The detail screen gets the order id as a string.
                SendOrderDetailActivity.start(this@SendOrderActivity, value.orderId.toString())
            }
        }
        rv_list?.adapter = sendOrderAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getSendOrderList()
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads page 1 of the current tab, which drops any further pages loaded
        // before.
        pageNum = 1
        getSendOrderList()
    }

    private var pageNum = 1
    private var sendOrderType = 1
    private fun getSendOrderList() {
        // Builds the query from the current state. For example, the second tab on page 3 sends
        // status=2, pageNo=3 and the fixed page size, all as strings.
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["status"] = sendOrderType.toString()
        hashMap["pageNo"] = pageNum.toString()
        hashMap["pageSize"] = Constant.PAGE_SIZE.toString()
        viewModel?.getSendOrderList(hashMap, this)
    }

    private var viewModel: SendOrderViewModel? = null
    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(SendOrderViewModel::class.java)
        viewModel?.getSendOrderList()?.observe(this, object : Observer<MeSendOrderData> {
            override fun onChanged(t: MeSendOrderData?) {
                if (t != null) {
                    // A response without data is ignored, and the list stays as it was.
                    val data = t.data ?: return
                    if (pageNum == 1) {
                        sendOrderAdapter?.refreshData(data)
                    } else {
                        sendOrderAdapter?.addData(data)
                        // An empty page after the first means there is nothing more to load, so
                        // only a toast is shown.
                        if (t.data.size <= 0) {
                            ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                        }
                    }

                }
            }
        })
        viewModel?.isComplete()?.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                UiUtil.hideLoading()
                //没有内容显示
                tv_no_content?.visibility = if ((sendOrderAdapter?.getItemCount() ?: 0) > 0) View.INVISIBLE else View.VISIBLE
                // pageNum tells which animation is running: page 1 comes from a refresh, tab
                // switch or resume, and later pages come from load-more.
                if (pageNum == 1) {
                    rl_refresh?.endRefreshing()
                } else {
                    rl_refresh?.endLoadingMore()
                }
            }
        })
    }

    private fun selectSendOrderType(view: View) {
        // Exactly one tab ends up selected, the one whose id matches view.
        btn_wait_send?.isSelected = view.id == R.id.btn_wait_send
        btn_send?.isSelected = view.id == R.id.btn_send
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        pageNum = 1
        getSendOrderList()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // The page number advances before the request so that the observer appends. Returning true
        // keeps the load-more footer until endLoadingMore runs in the completion observer.
        pageNum++
        getSendOrderList()
        return true
    }

    private var sendOrderAdapter: SendOrderAdapter? = null
    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.send_order)
    }
}
