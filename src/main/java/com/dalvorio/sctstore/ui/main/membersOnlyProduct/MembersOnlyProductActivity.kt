/*
 * Screen that lists members-only products with pull-to-refresh and opens a product's detail page
 * on tap. initView wires the toolbar, the view model observers, the refresh layout and the
 * adapter, and then initData shows a loader and sends the first request. Each response replaces
 * the adapter's whole list. The completion signal is the one place that hides the loader, toggles
 * the empty-state text and stops the refresh animation, so both the first load and every
 * pull-to-refresh end there. The shared Constant.level decides which request parameters are sent,
 * and it can also reset Constant.sendWay.
 */
package com.dalvorio.sctstore.ui.main.membersOnlyProduct

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_members_only_product.*

import java.util.HashMap

class MembersOnlyProductActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean = true

    private var adapter: MembersOnlyProductAdapter? = null

    private var viewModel: MembersOnlyListViewModel? = null

    override fun getLayoutId(): Int = R.layout.activity_members_only_product

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The light-status-bar flag exists only from API 23. It darkens the status bar icons so
        // they stay visible over the white toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()

        initViewModel()

        // This runs on every open of the screen. A level of 1 or lower, including 0 or negative
        // values, overwrites the global sendWay with 1.
        if (Constant.level <= 1) {
            Constant.sendWay = 1
        }

        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))

        rv_list?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = MembersOnlyProductAdapter(this)
        adapter?.onItemClickListener = object :MembersOnlyProductAdapter.OnItemClickListener{
            override fun onContainerClick(value: MembersOnlyListData.Body) {
                // If id is null, toString() yields the text "null" and no exception is thrown.
                ProductDetailActivity.start(this@MembersOnlyProductActivity, value.id.toString(), 1)
            }
        }
        rv_list?.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // The loader stays up until the isComplete() observer hides it.
        UiUtil.showLoading(this)
        getMembersOnlyListData()
    }

    private fun getMembersOnlyListData() {
        val map = HashMap<String, String>()
        // For example, level 3 sends {"level": "3"}, while level 1 sends an empty map.
        if (Constant.level > 1) {
            map["level"] = Constant.level.toString()
        }
        viewModel?.getMembersOnlyListData(map,this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MembersOnlyListViewModel::class.java)
        viewModel?.run {
            // A null response leaves the current list unchanged. Otherwise the adapter drops its
            // old items and shows the new list.
            membersOnlyListData.observe(this@MembersOnlyProductActivity, Observer {
                it?.run {
                    data?.run {
                        adapter?.refreshData(this)
                    }
                }
            })

            isComplete().observe(this@MembersOnlyProductActivity, Observer {
                UiUtil.hideLoading()
                // If no items are loaded, the "no content" text appears. INVISIBLE keeps its
                // layout space when it is hidden.
                tv_no_content?.visibility = if ((adapter?.itemCount ?: 0) > 0) View.INVISIBLE else View.VISIBLE
                rl_refresh?.endRefreshing()
            })
        }
    }

    /**
     * Pull-to-refresh repeats the initial request, so the result replaces the list rather than
     * appending to it.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getMembersOnlyListData()
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.members_only_product)
    }

    companion object {
        fun start(context: Context?) {
            // A null context returns early, and no activity is started.
            val intent = Intent(context ?: return, MembersOnlyProductActivity::class.java)
            context.startActivity(intent)
        }
    }
}
