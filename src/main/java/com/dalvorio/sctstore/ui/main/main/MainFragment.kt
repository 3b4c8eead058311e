package com.dalvorio.sctstore.ui.main.main

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.dalvorio.common.utils.PackgeInfoUtil
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseFragment
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.cart.cart.CartViewModel
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.ui.common.UpdateAppData
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.inlandProduct.InlandProductActivity
import com.dalvorio.sctstore.ui.main.membersOnlyProduct.MembersOnlyProductActivity
import com.dalvorio.sctstore.ui.main.productClassification2.ProductClassificationActivity2
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.ui.main.searchProduct.SearchProductActivity
import com.dalvorio.sctstore.ui.me.integralStore.IntegralStoreActivity
import com.dalvorio.sctstore.ui.me.message.MessageListActivity
import com.dalvorio.sctstore.ui.me.message.MessageViewModel
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.CustomNormalRefreshViewHolder
import com.dalvorio.sctstore.widgits.UpdateAppDialog

import kotlinx.android.synthetic.main.fragment_main.*

/**
 * 首页
 */
class MainFragment : BaseFragment(),BGARefreshLayout.BGARefreshLayoutDelegate{

    private var viewModel: MainInfoViewModel? = null
    private var messageViewModel: MessageViewModel? = null
    private var cartViewModel: CartViewModel? = null

    override fun getLayoutId() = R.layout.fragment_main

    private var topAdapter: MainTopAdapter? = null
    private var bottomAdapter: MainBottomAdapter? = null

    private var productAdapter: MainProductAdapter? = null

    private var delegateAdapter: DelegateAdapter? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        initToolbar()
        initViewModel(view.context)
        rl_refresh?.setDelegate(this)
        rl_refresh?.setRefreshViewHolder(CustomNormalRefreshViewHolder(activity, group_toolbar, false))

        val layoutManager = VirtualLayoutManager(view.context)
        rv_list?.layoutManager = layoutManager

        delegateAdapter = DelegateAdapter(layoutManager)

        // 1.顶部
        var topLayoutHelper = SingleLayoutHelper()
        // A SingleLayoutHelper lays out one item; the top section is a single view holding the
        // member, entrance, inland, classification and integral-store entries.
        topLayoutHelper.itemCount = 1
        topAdapter = MainTopAdapter(topLayoutHelper, activity)
        topAdapter?.onItemClickListener = object : MainTopAdapter.OnItemClickListener{
            override fun onMemberClick(value: String) {
                // An empty token means no login; member products, cart adds and messages all send
                // the user to login first.
                if (Constant.appToken.isEmpty()) {
                    LoginActivity.startLogin(activity)
                }else {
                    //跳转会员专属
                    Constant.level = -1
                    MembersOnlyProductActivity.start(activity)
                }
            }

            override fun onEntranceClick(value: String) {
                //跳转件代品
                InlandProductActivity.start(activity,3)
            }

            override fun onInlandClick(value: String) {
                //跳转件代品
                InlandProductActivity.start(activity,2)
            }

            override fun onClassificationClick(value: String) {
                //商品分类
                ProductClassificationActivity2.start(context)
            }

            override fun onBrowserClick(value: String) {
                //进入积分商城
                IntegralStoreActivity.start(activity)
            }

        }
        // Adapters are shown in the order they are added, so the top section comes before the
        // special and hot lists.
        delegateAdapter?.addAdapter(topAdapter)

        // 2.精品专区
        var bottomLayoutHelper = SingleLayoutHelper()
        bottomLayoutHelper.itemCount = 1
        bottomAdapter = MainBottomAdapter(bottomLayoutHelper, activity,this)
        bottomAdapter?.onItemClickListener = object : MainBottomAdapter.OnItemClickListener{

            override fun onSpecialItemClick(value: MainData.BodySpecial) {
                //商品详情
                ProductDetailActivity.start(activity, value.id.toString(),2)
            }

            override fun onAddClick(value: MainData.BodyHot) {
                if (Constant.appToken.isEmpty()) {
                    LoginActivity.startLogin(activity)
                }else {
                    //加入购物车
                    UiUtil.showLoading(view.context)
                    addCart(value)
                }

            }

            override fun onHotItemClick(value: MainData.BodyHot) {
                //商品详情
                ProductDetailActivity.start(activity, value.id.toString(),2)
            }

        }
        delegateAdapter?.addAdapter(bottomAdapter)

        rv_list?.adapter = delegateAdapter

        rv_list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the first attached child is checked; once the top section has scrolled out,
                // the first child is a later item and the toolbar stays fully opaque.
                val firstView = recyclerView.layoutManager?.getChildAt(0)
                if (firstView != null && firstView.id == R.id.cl_main_top_container) {
                    //当第一项是banner的时候，toolbar透明变色
                    val alpha = -firstView.top.toFloat() / firstView.height
                    v_toolbar_bg?.alpha = alpha
                    v_custom_status_bar.alpha = alpha
                }else{
                    v_toolbar_bg?.alpha = 1f
                    v_custom_status_bar?.alpha = 1f
                }
            }
        })
        
    }
    

    override fun initData(view: View) {
        super.initData(view)
        // Only the first load shows the loading dialog; onResume and pull-to-refresh reload
        // silently, and isComplete hides the dialog in every case.
        UiUtil.showLoading(view.context)
        getMainInfo()
        if (Constant.appToken.isNotEmpty()) {
            getMessageCount()
        }
        // The update check runs once per initData, not on resume, so the dialog is not shown again
        // on every return.
        updateApp()
    }

    override fun onResume() {
        super.onResume()
        // Home data and the message count reload each time the fragment resumes, so a login or
        // read messages on another screen show up on return.
        getMainInfo()
        if (Constant.appToken.isNotEmpty()) {
            getMessageCount()
        }
    }

    /**
     * 获取首页信息
     */
    private fun getMainInfo() {
        viewModel?.getMainInfo(this)
    }

    /**
     * 获取消息数量
     */
    private fun getMessageCount() {
        messageViewModel?.getMessageCount(this)
    }

    /**
     * 软件更新
     */
    private fun updateApp() {
        viewModel?.updateApp(this)
    }
    
    /**
     * 加入购物车
     */
    private fun addCart(value: MainData.BodyHot) {
        val map = hashMapOf<String, String>()
        // All values are sent as strings: one unit of the item, at its plain-decimal price (no
        // exponent form) and its sku as text.
        map["goodsId"] = value.id.toString()
        map["type"] = 1.toString()
        map["num"] = 1.toString()
        map["addPrice"] = value.price.toPlainString()
        map["attrs"] = value.sku.toString()
        cartViewModel?.addCart(map, this)
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel(context: Context) {
        //首页信息相关vm
        viewModel = ViewModelProviders.of(this).get(MainInfoViewModel::class.java)
        //首页信息
        viewModel?.mainData?.observe(this, Observer { data : MainData? ->
            if (data != null) {
                topAdapter?.data = data
                bottomAdapter?.data = data
            }
        })
        //是否有新版本
        viewModel?.updateAppData?.observe(this, Observer { data : UpdateAppData? ->
            Constant.updateAppData = data
            // A missing response or version number becomes -1, which is never greater than the
            // installed version code, so no dialog is shown.
            val versionCode = data?.data?.versionNo ?: -1
            if (versionCode > PackgeInfoUtil.getVersionCode(App.appContext)) {
                //有新版本
                UpdateAppDialog(context,activity).show()
            }
        })
        //加载完毕
        viewModel?.isComplete?.observe(this, Observer { isCom : Boolean? ->
            UiUtil.hideLoading()
            // Ends pull-to-refresh after every home-data load, including the first load and
            // reloads on resume.
            rl_refresh.endRefreshing()

        })
        
        //消息相关vm
        messageViewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)

        //消息数量
        messageViewModel?.messageCountData?.observe(this, Observer { data : StringData? ->
            if (data?.data != null) {
                // The count arrives as a string; a non-numeric value throws here. Zero or an empty
                // string hides the badge but keeps its space (INVISIBLE).
                if (data.data.isNotEmpty() && data.data.toInt() > 0) {
                    tv_message_num?.visibility = View.VISIBLE
                    tv_message_num?.background = ContextCompat.getDrawable(App.appContext, R.drawable.shape_round_orange)
                    tv_message_num?.text = data.data
                }else {
                    // The background is cleared as well as hidden, so no orange circle is left
                    // behind while the badge space is kept.
                    tv_message_num?.setBackgroundColor(ContextCompat.getColor(App.appContext, android.R.color.transparent))
                    tv_message_num?.visibility = View.INVISIBLE
                    tv_message_num?.text = ""
                }
            }
        })

        //购物车相关vm
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)

        //添加购物车
        cartViewModel?.addCartData?.observe(this, Observer {
            //添加成功
            ToastUtil.showToast(App.appContext, getString(R.string.success))
        })

        //完毕
        cartViewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })

    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getMainInfo()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // Returning true tells the refresh layout that loading more is handled; nothing is loaded,
        // since the home page has no paging.
        return true
    }

    /**
     * 初始化工具栏
     */
    private fun initToolbar(){
        //搜索
        btn_search?.setOnClickListener {
            //商品搜索
            SearchProductActivity.start(activity)
        }
        //消息
        btn_message?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                //登录
                LoginActivity.startLogin(activity)
            }else {
                //消息
                MessageListActivity.start(activity)
            }

        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }
}
