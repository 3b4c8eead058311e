/*
 * Shows the user's token balance and its detail list: initView styles the status bar and toolbar,
 * registers LiveData observers on MeTokenViewModel and attaches a vertical list with a
 * MeTokenAdapter, while initData shows a loading indicator and asks the view model to fetch. A
 * received MeTokenData fills the amount text and replaces the list contents, and the view model's
 * isComplete signal hides the loading indicator. The toolbar's left button closes the screen and
 * the right one opens TokenDetailActivity.
 */
package com.dalvorio.sctstore.ui.me.meToken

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
import android.widget.ImageButton
import android.widget.TextView

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.tokenDetail.TokenDetailActivity
import com.dalvorio.sctstore.utils.UiUtil

class MeTokenActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_me_token
    }

    /**
     * Obtained through ViewModelProviders, so the same instance is returned for this activity
     * across configuration changes.
     */
    private var viewModel: MeTokenViewModel? = null

    companion object {
        fun start(context: Context?) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, MeTokenActivity::class.java)
            context.startActivity(intent)
        }
    }


    /**
     * Created in initView; the data observer reaches it only through a safe call.
     */
    private var tokenDetailAdapter: MeTokenAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 状态栏字体颜色为深色
            val decorView = window.decorView
            // Assigning the flag replaces any other system UI visibility flags already set on the
            // decor view.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // 初始化toolbar
        initToolbar()
        // 初始化viewModel
        initViewModel()
        // 约束列表的布局方式
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // 初始化适配器
        tokenDetailAdapter = MeTokenAdapter()
        // 设置适配器
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = tokenDetailAdapter
    }


    override fun initData() {
        super.initData()
        // The loading indicator shown here is hidden only by the isComplete observer registered in
        // initViewModel.
        UiUtil.showLoading(this)
        getMeToken()
    }

    private fun getMeToken() {
        viewModel?.getMeToken(this)
    }


    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MeTokenViewModel::class.java)
        viewModel?.meTokenData?.observe(this, object : Observer<MeTokenData> {
            override fun onChanged(data: MeTokenData?) {
                // A null response or a null body leaves the current balance and list on screen
                // unchanged.
                if (data == null) return
                var body = data.data
                if (body == null) return
                // 显示星币
                findViewById<TextView>(R.id.tv_integral)?.text = body.amount
                // 显示列表
                tokenDetailAdapter?.refreshData(body.details)
            }

        })
        viewModel?.isComplete()?.observe(this, object : Observer<Boolean> {
            // Any emission, true or false, hides the loading indicator.
            override fun onChanged(b: Boolean?) {
                UiUtil.hideLoading()
            }

        })
    }

    private fun initToolbar() {
        // 设置toolbar颜色
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        // 设置返回按钮
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // 设置标题
        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.me_token)
        // 设置right按钮
        findViewById<TextView>(R.id.btn_toolbar_right)?.text = getString(R.string.detail)
        findViewById<TextView>(R.id.btn_toolbar_right)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                TokenDetailActivity.start(this@MeTokenActivity)
            }

        })
    }
}
