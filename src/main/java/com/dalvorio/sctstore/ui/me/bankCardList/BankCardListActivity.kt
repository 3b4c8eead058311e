/*
 * Shows the user's bank cards in a pull-to-refresh list and lets them delete a card, make one the
 * default or open the add-card screen. BankCardListViewModel loads and deletes cards, and
 * AddBankCardViewModel sets the default card. Each successful delete or default change triggers a
 * fresh list load, and the completion signals from both view models hide the loading indicator.
 * getBankCardList does nothing until initViewModel has created viewModel, because every call on it
 * goes through a null-safe call.
 */
package com.dalvorio.sctstore.ui.me.bankCardList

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

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.addBandCard.AddBankCardActivity
import com.dalvorio.sctstore.ui.me.addBandCard.AddBankCardViewModel
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.ToastDialog

import kotlinx.android.synthetic.main.activity_bank_card_list.*

class BankCardListActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    companion object {
        fun start(context: Context?) {
            // If the context is null, the method returns early and starts nothing.
            val intent = Intent(context ?: return, BankCardListActivity::class.java)
            context.startActivity(intent)
        }
    }

    // These fields stay null until initView runs, and every call site uses ?., so calls made
    // before then are skipped.
    private var viewModel: BankCardListViewModel? = null
    private var defaultViewModel: AddBankCardViewModel? = null
    private var bankcardListAdapter: MeBankCardListAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Dark status-bar icons need API 23, so older devices keep the default icons. The
        // assignment replaces any other system UI flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false))
        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        bankcardListAdapter = MeBankCardListAdapter(this)
        bankcardListAdapter?.onItemClickListener = object : MeBankCardListAdapter.OnItemClickListener{
            override fun onDeleteClick(value: BankCardListData.Body) {
                // The dialog takes the message, then the cancel and confirm labels. Only
                // confirming starts a delete.
                ToastDialog(this@BankCardListActivity,getString(R.string.delete_ban_card),getString(R.string.cancel),getString(R.string.confirm),object :ToastDialog.OnClickListener{
                    override fun onCancelClick(toastDialog: ToastDialog) {
                        toastDialog.dismiss()
                    }

                    override fun onDoClick(toastDialog: ToastDialog) {
                        toastDialog.dismiss()
                        // The loading indicator is hidden by an isComplete observer registered in
                        // initViewModel.
                        UiUtil.showLoading(this@BankCardListActivity)
                        deleteBankCard(value.bankId.toString())
                    }
                }).show()
            }

            // Tapping a card makes it the default receiving card.
            override fun onContainerClick(value: BankCardListData.Body) {
                UiUtil.showLoading(this@BankCardListActivity)
                // If the change succeeds, the isDefault observer reloads the list, and the
                // completion signal of AddBankCardViewModel hides the loading indicator.
                defaultViewModel?.setDefaultBankCard(hashMapOf("cardId" to value.bankId.toString()), this@BankCardListActivity)
            }
        }
        rv_list?.adapter = bankcardListAdapter
    }

    override fun initData() {
        super.initData()
        // Only this first load shows the loading indicator. Reloads from onResume,
        // pull-to-refresh, delete or default changes do not call showLoading.
        UiUtil.showLoading(this)
        getBankCardList()
    }

    override fun onResume() {
        super.onResume()
        // The list reloads each time the screen returns to the foreground, for example after
        // AddBankCardActivity closes, so a newly added card appears.
        getBankCardList()
    }

    private fun getBankCardList(){
        viewModel?.getBankCardList(this)
    }

    // The card id is sent under the key cardId, and the result arrives through the isDelete
    // observer.
    fun deleteBankCard(cardId:String){
        val map: HashMap<String, String> = HashMap()
        map["cardId"] = cardId
        viewModel?.deleteBankCard(map,this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BankCardListViewModel::class.java)
        viewModel?.bankCardListData?.observe(this, Observer {
            // If the response or its data list is null, the adapter is left unchanged and the
            // previous cards stay visible.
            if (it != null) {
                val list = it.data
                if (list != null){
                    bankcardListAdapter?.refreshData(list)
                }
            }
        })
        // Any value posted to isDelete triggers a reload, whatever the value is.
        viewModel?.isDelete?.observe(this, Observer {
            getBankCardList()
        })
        defaultViewModel = ViewModelProviders.of(this).get(AddBankCardViewModel::class.java)
        defaultViewModel?.isDefault?.observe(this, Observer { getBankCardList() })
        // isComplete() is a function on AddBankCardViewModel, unlike the isComplete property of
        // BankCardListViewModel.
        defaultViewModel?.isComplete()?.observe(this, Observer { UiUtil.hideLoading() })
        viewModel?.isComplete?.observe(this, Observer { _ ->
            UiUtil.hideLoading()
            // The empty-state text is shown when the adapter holds no items: 0 items gives
            // VISIBLE, and 3 items gives INVISIBLE, which keeps the text's layout space.
            tv_no_content?.visibility = if ((bankcardListAdapter?.itemCount ?:0)>0) View.INVISIBLE else View.VISIBLE
            // This stops the refresh header, which also runs when the reload did not come from a
            // pull gesture.
            rl_refresh?.endRefreshing()
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getBankCardList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bank_card_list
    }

    private fun initToolbar(){
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.bank_card)
        btn_toolbar_right_image?.setImageResource(R.drawable.add)
        btn_toolbar_right_image?.setOnClickListener {
            AddBankCardActivity.start(this)
        }
    }

    // Returns true without requesting anything, because getBankCardList takes no page and loads
    // the whole list.
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return true
    }
}
