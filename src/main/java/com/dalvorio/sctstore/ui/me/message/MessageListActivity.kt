/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more, and puts the
 * message count in the toolbar title. Each refresh, resume or load-more builds a query from
 * pageNum and calls MessageViewModel, whose LiveData replies come back through the observers set
 * up in initViewModel. pageNum is the shared state: on page 1 a reply replaces the adapter's rows
 * and ends refreshing, and on a later page it appends and ends loading-more. A failed or empty
 * later page steps pageNum back. Tapping a message's detail button marks it read and opens the
 * order or refund detail screen chosen by its type.
 */
package com.dalvorio.sctstore.ui.me.message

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
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.ui.me.refundDetail.RefundDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_message_list.*

class MessageListActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    companion object {
        fun start(context: Context?) {
            // A null context returns before the Intent is built, so start does nothing.
            val intent = Intent(context ?: return, MessageListActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var viewModel: MessageViewModel? = null
    private var messageListAdapter: MessageListAdapter? = null
    // 1 means the first page, and any higher value means a later page. The value decides whether a
    // reply replaces or appends, and which end call the refresh layout gets.
    private var pageNum: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_message_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏使用深色文字图标
            val decorView: View = window.decorView
            // The assignment replaces every other system UI flag on the decor view. The light
            // status bar flag only exists from API 23, which is why the version check comes first.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        messageListAdapter = MessageListAdapter(this)
        messageListAdapter?.onItemClickListener = object : MessageListAdapter.OnItemClickListener {
            override fun onSeeDetailClick(sourceId: String, type: Int, messageId: String) {
                // The message is marked read before navigating. That request's completion also
                // fires the isComplete observer below.
                markRead(messageId)
                // For example, type 1 opens the order detail with sourceId, and types 2 to 5 open
                // the refund detail. For -1 or any other type, the message is only marked read.
                when (type) {
                    1 -> OrderDetailActivity.start(this@MessageListActivity, sourceId)
                    2, 3, 4, 5 -> RefundDetailActivity.start(this@MessageListActivity, sourceId)
                }
            }
        }
        rv_list?.adapter = messageListAdapter
    }

    override fun initData() {
        super.initData()
        // The loading indicator shown here is hidden by the isComplete observer when a request
        // completes.
        UiUtil.showLoading(this)
        getMessageList()
        getMessageCount()
    }

    override fun onResume() {
        super.onResume()
        // Starts again from page 1, so returning after loading more replaces the list instead of
        // appending the last page again.
        pageNum = 1
        getMessageList()
        getMessageCount()
    }

    private fun getMessageCount() {
        viewModel?.getMessageCount(this)
    }

    private fun getMessageList() {
        val map = hashMapOf<String, String>()
        // pageNo counts from 1. For example, after the first page, three load-mores with no
        // failures send pageNo=2, 3 and then 4, each with pageSize set to Constant.PAGE_SIZE.
        map["pageNo"] = pageNum.toString()
        map["pageSize"] = Constant.PAGE_SIZE.toString()
        viewModel?.getMessageList(map, this)
    }

    private fun markRead(messageId: String) {
        val map = hashMapOf<String, String>()
        map["messageId"] = messageId
        viewModel?.markRead(map, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
        viewModel?.messageData?.observe(this, Observer<MessageData> {
            // A null reply or null data leaves the adapter unchanged, but the no-content view is
            // still updated below.
            it?.let {
                if (it.data != null) {
                    if (pageNum == 1) {
                        messageListAdapter?.refreshData(it.data)
                    } else {
                        messageListAdapter?.addData(it.data)
                        // An empty later page means the end was reached; the adapter is unchanged,
                        // the toast shows and pageNum steps back.
                        if (it.data.size <= 0) {
                            ToastUtil.showToast(App.appContext, getString(R.string.no_more_data))
                            pageNum--
                            rl_refresh?.endLoadingMore()
                        }
                    }
                }
            }
            // The elvis operator binds tighter than >, so a null adapter counts as zero items and
            // the no-content text is shown.
            tv_no_content?.visibility = if (messageListAdapter?.itemCount ?: 0 > 0) View.INVISIBLE else View.VISIBLE
        })
        viewModel?.messageCountData?.observe(this, Observer<StringData> {
            // If the reply or its data is null, it is formatted into the title as the text "null".
            tv_toolbar_title?.text = String.format(getString(R.string.message_num), it?.data.toString())
        })
        // A failed later page is asked for again by the next load-more.
        viewModel?.errorMessage?.observe(this, Observer {
            if (pageNum > 1) {
                pageNum--
                rl_refresh?.endLoadingMore()
            }
        })
        // Each of the view model's three requests posts true here on completion, including
        // markRead. A mark-read completion therefore also hides loading and ends refreshing or
        // loading-more, depending on the current pageNum.
        viewModel?.isComplete()?.observe(this, Observer<Boolean> {
            UiUtil.hideLoading()
            tv_no_content?.visibility = if (messageListAdapter?.itemCount ?: 0 > 0) View.INVISIBLE else View.VISIBLE
            if (pageNum == 1) {
                rl_refresh?.endRefreshing()
            } else {
                rl_refresh?.endLoadingMore()
            }
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Pull-to-refresh resets to page 1 so the reply replaces the list, and it refetches the
        // count too.
        pageNum = 1
        getMessageList()
        getMessageCount()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // pageNum is advanced before the request; a failed or empty page steps it back, so the next
        // load-more asks for that page again.
        pageNum++
        getMessageList()
        return true
    }


    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
    }
}
