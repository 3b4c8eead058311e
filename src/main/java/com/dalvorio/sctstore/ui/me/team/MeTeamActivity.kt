/*
 * Shows the team list for the user id carried by the launching intent, inside a pull-to-refresh
 * layout. initView reads that id and sets up the view model observers, the refresh layout and the
 * adapter; initData then shows a loading indicator and sends the first request. Results come back
 * through two observed LiveData streams. The data stream replaces the adapter rows, and the
 * completion stream hides loading, toggles the empty-state text and ends refreshing. Tapping a row
 * opens another instance of this screen for that row's id, so the screens nest as the user drills
 * down.
 */
package com.dalvorio.sctstore.ui.me.team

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
import com.dalvorio.sctstore.utils.UiUtil

import kotlinx.android.synthetic.main.activity_me_team.*

import java.util.HashMap

class MeTeamActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    private var viewModel: MeTeamViewModel? = null
    private var meTeamAdapter: MeTeamAdapter? = null
    /**
     * Replaced in initView before any request is sent, so the empty default is never sent.
     */
    private var userId: String = ""

    companion object {
        private const val USER_ID = "USER_ID"

        /**
         * A null context makes this a no-op; it returns before the intent is built.
         */
        fun start(context: Context?, userId: String) {
            val intent = Intent(context ?: return, MeTeamActivity::class.java).apply {
                putExtra(USER_ID, userId)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_me_team
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //设置状态栏字体颜色为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Launch only through start(), which always puts this extra; a missing extra would be null
        // and cannot be stored in this non-null field.
        userId = intent.getStringExtra(USER_ID)

        initToolbar()
        // The observers read meTeamAdapter only when they fire, so creating the adapter after this
        // call still works.
        initViewModel()

        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(
            BGANormalRefreshViewHolder(
                this,
                false
            )
        )

        rv_list?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        meTeamAdapter = MeTeamAdapter()
        meTeamAdapter?.onItemClickListener = object : MeTeamAdapter.OnItemClickListener {
            override fun onContainerClick(value: String) {
                // Pushes a new screen keyed by the tapped row's dataId, showing that member's own
                // team.
                MeTeamActivity.start(this@MeTeamActivity, value)
            }
        }
        rv_list?.adapter = meTeamAdapter
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getMeTeam()
    }


    private fun getMeTeam() {
        // The request's query map holds a single entry, userId; inside apply, this is the map
        // itself.
        HashMap<String, String>().apply {
            this["userId"] = userId
            viewModel?.getMeTeam(this, this@MeTeamActivity)
        }
    }


    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MeTeamViewModel::class.java).apply {
            meTeamData.observe(this@MeTeamActivity, Observer {
                // A null response or a null data list leaves the current rows untouched; otherwise
                // the rows are replaced, not appended.
                it?.let {
                    it.data?.let {
                        meTeamAdapter?.refreshData(it)
                    }
                }

            })

            isComplete().observe(this@MeTeamActivity, Observer {
                UiUtil.hideLoading()
                // The empty-state text depends on the adapter count after the data arrives, so an
                // empty list gives a count of 0 and shows the text.
                tv_no_content?.visibility =
                    if ((meTeamAdapter?.itemCount ?: 0) > 0) View.INVISIBLE else View.VISIBLE
                rl_refresh?.endRefreshing()
            })
        }
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getMeTeam()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // Nothing is fetched for load-more; only pull-to-refresh reloads the list.
        return true
    }

    /**
     * 初始化标题栏
     */
    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(
            ContextCompat.getColor(
                App.appContext,
                R.color.colorWhite
            )
        )
        btn_toolbar_left?.setOnClickListener { finish() }
        tv_toolbar_title?.text = getString(R.string.me_time)

    }
}
