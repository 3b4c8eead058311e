/*
 * Shows the user's receiver addresses in a pull-to-refresh list loaded through
 * ReceiverAddressListViewModel. Callers open it with start, which uses startActivityForResult.
 * When it was not opened from settings, tapping an address returns that address in the result
 * intent and closes the screen. The edit and create buttons open CreateReceiverAddressActivity,
 * and the list is requested again in onResume, so changes made there appear on return. Each load
 * ends when isComplete fires, which hides the loading indicator, stops the refresh animation and
 * shows the empty view only when the adapter holds no items.
 */
package com.dalvorio.sctstore.ui.me.receiverAddressList

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.createReceiverAddress.CreateReceiverAddressActivity
import com.dalvorio.sctstore.utils.UiUtil

class ReceiverAddressListActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    private var receiverAddressListAdapter : ReceiverAddressListAdapter ?= null
    private var viewModel: ReceiverAddressListViewModel ?= null
    /**
     * This is false when the extra is absent, and then tapping an item picks it; when it is true,
     * item taps do nothing and only the edit button acts.
     */
    private var isFromSetting = false

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        isFromSetting = intent.getBooleanExtra(IS_FROM_SETTING, false)

        initToolbar()
        initViewModel()

        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setDelegate(this)
        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        receiverAddressListAdapter = ReceiverAddressListAdapter()
        receiverAddressListAdapter?.onItemClickListener = object : ReceiverAddressListAdapter.OnItemClickListener{
            override fun onContainerClick(value: ReceiverAddressListData.Body) {
                if(!isFromSetting) {
                    // The chosen Body goes back under RESULT_SELECT_ADDRESS with RESULT_OK, for
                    // the caller's onActivityResult to read with REQUEST_SELECT_ADDRESS.
                    val intent = Intent()
                    intent.putExtra(RESULT_SELECT_ADDRESS, value)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

            override fun onEditClick(value: ReceiverAddressListData.Body) {
                CreateReceiverAddressActivity.start(this@ReceiverAddressListActivity, value)
            }
        }
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = receiverAddressListAdapter
    }

    override fun initData() {
        super.initData()

        // The loading dialog is shown only here, while onResume and pull-down loads reuse the same
        // request without it; the isComplete observer hides it whichever load finishes first.
        UiUtil.showLoading(this)
        getReceiverAddressList()
    }

    override fun onResume() {
        super.onResume()
        getReceiverAddressList()
    }

    private fun getReceiverAddressList() {
        // Every call sends an empty parameter map and asks for the whole list, because no paging
        // state is kept.
        viewModel?.getReceiverAddressList(HashMap<String, String>(), this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ReceiverAddressListViewModel::class.java)

        viewModel?.receiverAddressListData?.observe(this, Observer {
            // A null response or null data leaves the adapter unchanged, so the previous list
            // stays visible.
            it?.let {
                it.data?.let {
                    receiverAddressListAdapter?.refreshData(it)
                }
            }
        })
        viewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
            // The empty view is decided from the adapter after any update, and a missing adapter
            // counts as zero items; INVISIBLE keeps its layout space.
            findViewById<TextView>(R.id.tv_no_content)?.visibility = if((receiverAddressListAdapter?.itemCount?: 0) > 0) View.INVISIBLE else View.VISIBLE
            findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endRefreshing()
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getReceiverAddressList()
    }

    /**
     * No further page is requested here, so the list comes only from the full load.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return true
    }

    private fun initToolbar() {
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.mine_receiver_address)

        findViewById<TextView>(R.id.btn_toolbar_right)?.text = getString(R.string.create)
        val dr = ContextCompat.getDrawable(this, R.drawable.add_gray)
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to the
        // drawable's minimum size first.
        dr?.setBounds(0, 0, dr.minimumWidth, dr.minimumHeight)
        findViewById<TextView>(R.id.btn_toolbar_right)?.setCompoundDrawables(dr, null, null, null)
        findViewById<TextView>(R.id.btn_toolbar_right)?.setOnClickListener {
            // An empty Body opens the create screen for a new address, while onEditClick passes an
            // existing one.
            CreateReceiverAddressActivity.start(this, ReceiverAddressListData.Body())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receiver_address_list
    }

    companion object {
        fun start(activity: Activity?, isFromSetting: Boolean) {
            // A null activity returns without starting; the request code lets the caller recognise
            // the result carrying the selected address.
            val intent = Intent(activity ?: return, ReceiverAddressListActivity::class.java)
            intent.putExtra(IS_FROM_SETTING, isFromSetting)
            activity.startActivityForResult(intent, REQUEST_SELECT_ADDRESS)
        }

        private const val IS_FROM_SETTING = "IS_FROM_SETTING"
        const val REQUEST_SELECT_ADDRESS = 0x42
        const val RESULT_SELECT_ADDRESS = "SELECT_ADDRESS_RESULT"
    }
}
