/*
 * Shows the user's collected goods in a refreshable list and lets them open a product, add it to
 * the cart, or, in edit mode, select entries and remove them from the collection. Each action goes
 * through MeCollectViewModel, and results come back through its LiveData fields, which
 * initViewModel observes. A new list replaces the adapter data, a finished delete triggers a
 * reload, and every finished request hides the loading dialog, ends the refresh and shows or hides
 * the empty-content view. Selection lives in each item's isSelect flag, and the select-all
 * button's isSelected is kept in step from both directions.
 */
package com.dalvorio.sctstore.ui.me.collect

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

class MeCollectListActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    companion object {
        fun start(context: Context?) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, MeCollectListActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initViewModel; until then every request call goes through the null-safe call and
     * is skipped.
     */
    private var viewModel: MeCollectViewModel? = null
    private var meCollectAdapter: MeCollectAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_me_collect_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Sets dark status-bar icons, a flag only available from Android M (API 23) onward.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()
        // Toggles the select-all button, then copies its new state onto every item's isSelect and
        // redraws the whole list; with an empty list only the button changes.
        findViewById<TextView>(R.id.btn_select_all)?.setOnClickListener {
            findViewById<TextView>(R.id.btn_select_all)?.isSelected =
                    !findViewById<TextView>(R.id.btn_select_all).isSelected
            if (findViewById<TextView>(R.id.btn_select_all).isSelected) {
                meCollectAdapter?.data?.forEach {
                    it.isSelect = true
                }
                meCollectAdapter?.notifyDataSetChanged()
            } else {
                meCollectAdapter?.data?.forEach {
                    it.isSelect = false
                }
                meCollectAdapter?.notifyDataSetChanged()
            }
        }
        findViewById<Button>(R.id.btn_cancel_collect)?.setOnClickListener {
            // An empty or missing list leaves size at 0, so the tap is ignored.
            val size = meCollectAdapter?.data?.size ?: 0
            if (size > 0) {
                val findFirst = meCollectAdapter?.data?.find {
                    it.isSelect
                }
                // only delete when at least one item is selected
                if (findFirst != null) {
                    // The loading dialog shown here is hidden by the isComplete observer once the
                    // delete request finishes.
                    UiUtil.showLoading(this)
                    deleteCollect()
                }
            }
        }
        // This activity receives the pull-to-refresh and load-more callbacks below.
        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setDelegate(this)
        findViewById<BGARefreshLayout>(R.id.rl_refresh)?.setRefreshViewHolder(
                BGANormalRefreshViewHolder(this, false)
        )
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this)
        meCollectAdapter = MeCollectAdapter(this)
        meCollectAdapter?.onItemClickListener = object : MeCollectAdapter.OnItemClickListener {
            override fun onContainerClick(value: MeCollectData.Body) {
                // Items of type 4 open the detail screen with 3 as the last argument, all others
                // with 2; the goods id is passed as a string.
                ProductDetailActivity.start(
                        this@MeCollectListActivity, value.goodsId.toString(),
                        if (value.type == 4) 3 else 2
                )
            }

            override fun onAddCartClick(value: MeCollectData.Body) {
                addCart(value)
            }

            // Runs after an item's selection changes: select-all turns on only when no unselected
            // item remains, so an empty list also leaves it selected.
            override fun onSelectClick() {
                findViewById<TextView>(R.id.btn_select_all)?.let {
                    val findFirst = meCollectAdapter?.data?.find {
                        !it.isSelect
                    }
                    if (findFirst != null) {
                        it.isSelected = false
                    } else {
                        it.isSelected = true
                    }
                }
            }

            override fun onSeeSimilarClick(value: MeCollectData.Body) {

            }
        }
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = meCollectAdapter
    }

    /**
     * Only this first load shows the loading dialog; reloads from onResume, refresh and delete run
     * without it.
     */
    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getMeCollectList()
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the activity resumes, so the list reflects changes made while it was
        // in the background.
        getMeCollectList()
    }

    private fun getMeCollectList() {
        // The list request carries no parameters; every caller sends the same empty map.
        val map = HashMap<String, String>()
        viewModel?.getMeCollectList(map, this)
    }

    private fun deleteCollect() {
        // Joins the goods ids of the selected items with commas, with no leading comma before
        // index 0; for example, selected ids 12 and 34 give goodsId "12,34".
        val builder = StringBuilder()
        meCollectAdapter?.data?.filter {
            it.isSelect
        }?.forEachIndexed { index, body ->
            if (index == 0) {
                builder.append(body.goodsId)
            } else {
                builder.append(",${body.goodsId}")
            }
        }
        val map = HashMap<String, String>()
        map["goodsId"] = builder.toString()
        viewModel?.deleteCollect(map, this)
    }

    private fun addCart(value: MeCollectData.Body) {
        val map = HashMap<String, String>()
        map["goodsId"] = value.goodsId.toString()
        // Type 4 items are added with cart type "2", all others with "1"; the quantity is always
        // one.
        map["type"] = if (value.type == 4) 2.toString() else 1.toString()
        map["num"] = 1.toString()
        // toPlainString writes the price without exponent notation, so a value such as 1E+2 is
        // sent as "100".
        map["addPrice"] = value.goodsPrice.toPlainString()
        // A missing attribute string is sent as an empty value rather than left out.
        map["attrs"] = value.gsiAttr ?: ""
        viewModel?.addCart(map, this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MeCollectViewModel::class.java)
        viewModel?.meCollectListData?.observe(
                this, Observer<MeCollectData> {
            // Responses without data are ignored; a real list clears select-all, since the freshly
            // loaded items replace the previous ones.
            if (it?.data != null) {
                findViewById<TextView>(R.id.btn_select_all)?.isSelected = false
                meCollectAdapter?.refreshData(it.data)
            }
        })
        // A successful delete only signals; the list is fetched again rather than edited locally.
        viewModel?.isDelete?.observe(this, Observer {
            getMeCollectList()
        })
        viewModel?.addCartData?.observe(this, Observer {
            ToastUtil.showToast(App.appContext, getString(R.string.success))
        })
        // Every request in the view model posts this when it finishes, so it also fires after
        // delete and add-to-cart; the empty view shows whenever the adapter holds no items at that
        // moment.
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
            findViewById<TextView>(R.id.tv_no_content)?.let { view ->
                view.visibility = if ((meCollectAdapter?.itemCount ?: 0) > 0)
                    View.INVISIBLE
                else
                    View.VISIBLE
            }
            findViewById<BGARefreshLayout>(R.id.rl_refresh)?.endRefreshing()
        })
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getMeCollectList()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // Load more repeats the same full-list request, since the request carries no page
        // parameter.
        getMeCollectList()
        return true
    }

    /**
     * 初始化标题
     */
    private fun initToolbar() {
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(
                ContextCompat.getColor(
                        App.appContext,
                        R.color.colorWhite
                )
        )
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.me_collect)
        findViewById<TextView>(R.id.btn_toolbar_right)?.text = getString(R.string.edit)
        findViewById<TextView>(R.id.btn_toolbar_right)?.setOnClickListener {
            // Edit mode is tracked by the button's text: the edit label switches to complete,
            // turns on adapter edit mode and shows the select-all and cancel group; any other
            // label switches back and hides them. Both paths clear select-all.
            if (findViewById<TextView>(R.id.btn_toolbar_right)?.text.toString() == getString(R.string.edit)) {
                findViewById<TextView>(R.id.btn_toolbar_right)?.text = getString(R.string.complete)
                meCollectAdapter?.isEdit = true
                findViewById<TextView>(R.id.btn_select_all)?.isSelected = false
                findViewById<Group>(R.id.group_all_and_cancel)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.btn_toolbar_right)?.text = getString(R.string.edit)
                meCollectAdapter?.isEdit = false
                findViewById<TextView>(R.id.btn_select_all)?.isSelected = false
                findViewById<Group>(R.id.group_all_and_cancel)?.visibility = View.INVISIBLE
            }
        }
    }
}
