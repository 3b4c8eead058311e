/*
 * Shows one product's details as a single scrolling list made of stacked adapters: a top info
 * block, an evaluation block for non-member products only, and a list of description images, all
 * laid out by a VirtualLayoutManager through a DelegateAdapter. initView reads the product id and
 * type from the intent, wires the buttons and toolbar, and builds the adapters. initData then
 * shows a loading indicator and asks ProductDetailViewModel for either the member or the regular
 * detail, plus the cart count. Each answer arrives through a LiveData observer, which stores the
 * detail in productDetailData, passes it to the adapters, and hides the loading indicator when the
 * view model reports completion. Cart, buy and collect actions need a non-empty Constant.appToken;
 * without one they open the login screen.
 */
package com.dalvorio.sctstore.ui.main.productDetail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.main.allEvaluate.AllEvaluateActivity
import com.dalvorio.sctstore.ui.main.allEvaluate.EvaluateProductListBodyData
import com.dalvorio.sctstore.ui.main.confirmOrder.ConfirmOrderActivity
import com.dalvorio.sctstore.ui.me.evaluateDetail.EvaluateDetailActivity
import com.dalvorio.sctstore.utils.SizeUtil
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.SelectProductStandardDialog

import java.math.BigDecimal

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_product_detail.*

class ProductDetailActivity: BaseActivity() {

    companion object {
        /**
         * Intent extra keys written by start and read back in initView.
         */
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val PRODUCT_TYPE = "PRODUCT_TYPE"

        /**
         * A null context makes this a no-op: it returns before the intent is built. productType 1
         * selects the member product path; any other value uses the regular product path.
         */
        fun start (context: Context?,
                   productId:String,
                   productType: Int){
            val intent = Intent(context ?: return, ProductDetailActivity::class.java)
            intent.putExtra(PRODUCT_ID,productId)
            intent.putExtra(PRODUCT_TYPE,productType)
            context.startActivity(intent)
        }
    }
    private var productDetailViewModel: ProductDetailViewModel?=null
    // Holds the most recent dialog built by openSelectStandardDialog, so the isAdd observer can
    // dismiss it after a successful add.
    private var selectProductStandardDialog: SelectProductStandardDialog?=null
    // Sent as goodsId for regular products and as dataId for member products.
    private var productId: String = ""
    // A value of 1 marks a member product, and 3 relabels the buy button; the requests send
    // productType - 1 as area or type, so type 3 sends "2".
    private var productType: Int=1
    // Set by whichever detail observer fires last and then changed locally (mark, attr); while it
    // is null, openSelectStandardDialog does nothing.
    private var productDetailData: ProductDetailData? = null
    private var topInfoAdapter: ProductDetailTopInfoAdapter?=null
    private var evaluateAdapter: ProductDetailEvaluateAdapter?=null
    private var imageContentAdapter: ProductDetailImageContentAdapter?=null
    // The order of addAdapter calls fixes the list positions: top info at 0, evaluation at 1 when
    // present, then images; the toolbar tabs scroll to these positions.
    private var delegateAdapter: DelegateAdapter?=null

    override fun getLayoutId(): Int = R.layout.activity_product_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        productId = intent.getStringExtra(PRODUCT_ID)
        // productType falls back to 1, the member path, when the extra is missing.
        productType=intent.getIntExtra(PRODUCT_TYPE,1)
        initToolbar()
        // Registers the observers that receive the answers to the requests initData sends.
        initViewModel()
        // Login is not checked here; the dialog's add-to-cart callback checks it.
        btn_add_shopping_cart?.setOnClickListener {
            openSelectStandardDialog()
        }
        btn_buy_now?.setOnClickListener {
            // The loading indicator shown here is hidden by the isComplete observer once the
            // request ends.
            if (Constant.appToken.isEmpty()){
                LoginActivity.startLogin(this)
            }else{
                UiUtil.showLoading(this)
                buyNow()
            }
        }
        btn_shopping_cart?.setOnClickListener {
            val intent = Intent(this,MainActivity::class.java)
            intent.putExtra("OPEN_STORE",true)
            // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task receives this
            // intent carrying OPEN_STORE, and the activities above it are finished.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
        val layoutManager = VirtualLayoutManager(this)
        rv_list?.layoutManager = layoutManager
        delegateAdapter = DelegateAdapter(layoutManager)
        val topInfoLayoutHelper = SingleLayoutHelper()
        topInfoLayoutHelper.itemCount=1
        topInfoAdapter = ProductDetailTopInfoAdapter(topInfoLayoutHelper,this,productType)
        // isCollect true asks to add the favourite and false asks to delete it; the displayed
        // state changes only in the isAddCollect and isDeleteCollect observers.
        topInfoAdapter?.onItemClickListener = object : ProductDetailTopInfoAdapter.OnItemClickListener{
            override fun onCollectClick(isCollect:Boolean) {
                if (Constant.appToken.isEmpty()) {
                    LoginActivity.startLogin(this@ProductDetailActivity)
                }else{
                    UiUtil.showLoading(this@ProductDetailActivity)
                    if (isCollect){
                        addCollect()
                    }else{
                        deleteCollect()
                    }
                }

            }

            override fun onSelectStandardClick() {
                openSelectStandardDialog()
            }

        }
        delegateAdapter?.addAdapter(topInfoAdapter)

        // Only non-member products get the evaluation section, so for a member product position 1
        // holds the first image item.
        if (productType!=1){
            val evaluateLayoutHelper = SingleLayoutHelper()
            evaluateLayoutHelper.itemCount=1
            evaluateAdapter = ProductDetailEvaluateAdapter(evaluateLayoutHelper,this)
            evaluateAdapter?.onItemClickListener = object : ProductDetailEvaluateAdapter.OnItemClickListener{
                override fun onEvaluateDetailClick(value: EvaluateProductListBodyData) {
                    EvaluateDetailActivity.start(this@ProductDetailActivity,value.dataID.toString())
                }

                override fun onAllEvaluateClick() {
                    AllEvaluateActivity.start(this@ProductDetailActivity, productId)
                }

            }
            delegateAdapter?.addAdapter(evaluateAdapter)
            if (productType==3){
                btn_buy_now?.text = getString(R.string.convert_now)
            }
        }else{
            // INVISIBLE rather than GONE keeps the hidden buttons' space in the bottom bar.
            btn_add_shopping_cart?.visibility = View.INVISIBLE
            btn_customer_service?.visibility = View.INVISIBLE
            btn_shopping_cart?.visibility = View.INVISIBLE
        }
        val linearLayoutHelper = LinearLayoutHelper()
        // Its item count comes from the image list passed to refreshData by the detail observers.
        imageContentAdapter = ProductDetailImageContentAdapter(linearLayoutHelper,this)
        delegateAdapter?.addAdapter(imageContentAdapter)

        rv_list?.adapter = delegateAdapter

        // Fade the toolbar in while the top info item scrolls out of view
        rv_list?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Child 0 is the first attached view, not necessarily adapter position 0, so the
                // id check below confirms it is still the top info block.
                val topInfoView = recyclerView.layoutManager?.getChildAt(0)

                if (topInfoView != null && topInfoView.id == R.id.cl_product_detail_top_info_container) {
                    val topInfoHeight = topInfoView.height
                    val topInfoTop = topInfoView.top
                    // For example, a 600 px tall block whose top is at -150 gives 0.25; at top 0
                    // the value is 0 and the toolbar background is fully transparent.
                    val value = abs(topInfoTop.toFloat() / topInfoHeight)

                    findViewById<View>(R.id.v_toolbar_bg)?.alpha = value
                    findViewById<View>(R.id.v_custom_status_bar).alpha = value

                    // At value 0 the full toolbar is hidden and only the single back button shows;
                    // once scrolling starts the two swap. The isShown checks avoid setting
                    // visibility again on every scroll event.
                    if (value == 0f && findViewById<View?>(R.id.custom_toolbar)?.isShown == true){
                        findViewById<View>(R.id.custom_toolbar)?.visibility = View.INVISIBLE
                    }else if(value != 0f && findViewById<View?>(R.id.custom_toolbar)?.isShown == false){
                        findViewById<View>(R.id.custom_toolbar)?.visibility = View.VISIBLE
                    }

                    if (value == 0f && findViewById<TextView?>(R.id.btn_single_back)?.isShown == false){
                        findViewById<TextView>(R.id.btn_single_back)?.visibility = View.VISIBLE
                        return
                    }
                    if (value != 0f && findViewById<TextView?>(R.id.btn_single_back)?.isShown == true){
                        findViewById<TextView>(R.id.btn_single_back)?.visibility = View.INVISIBLE
                    }
                }else{
                    // Once the top info block has left the screen, the toolbar stays fully opaque
                    // and visible.
                    findViewById<View>(R.id.v_toolbar_bg)?.alpha = 1F
                    findViewById<View>(R.id.v_custom_status_bar)?.alpha = 1F
                    if (findViewById<View?>(R.id.custom_toolbar)?.isShown == false){
                        findViewById<View>(R.id.custom_toolbar)?.visibility = View.VISIBLE
                    }

                    if (findViewById<TextView?>(R.id.btn_single_back)?.isShown == true){
                        findViewById<TextView>(R.id.btn_single_back)?.visibility = View.INVISIBLE
                    }
                }
            }
        })
    }

    private fun initViewModel() {
        // The view model is scoped to this activity through ViewModelProviders, so it survives
        // configuration changes.
        productDetailViewModel = ViewModelProviders.of(this).get(ProductDetailViewModel::class.java)

        // Regular product detail; its images come from descImgs, and an empty list is used when
        // they are missing.
        productDetailViewModel?.productDetail?.observe(this, Observer {
            productDetailData = it
            topInfoAdapter?.data = productDetailData
            evaluateAdapter?.data = productDetailData
            imageContentAdapter?.refreshData(it?.data?.descImgs?: arrayListOf())
        })

        // Member product detail fills the same fields, but its images come from detailPic.
        productDetailViewModel?.memberProductDetail?.observe(this, Observer {
            productDetailData = it
            topInfoAdapter?.data = productDetailData
            evaluateAdapter?.data = productDetailData
            imageContentAdapter?.refreshData(it?.data?.detailPic?: arrayListOf())
        })

        // After a successful add to cart: show a toast, close the open dialog, and reload the cart
        // badge count.
        productDetailViewModel?.isAdd?.observe(this, Observer {
            ToastUtil.showToast(this,getString(R.string.added_cart))
            selectProductStandardDialog?.let {dialog ->
                if (dialog.isShowing){
                    dialog.dismiss()
                }
            }

            getCartNum()
        })

        // The heart follows the server's answer, also when the top info is bound again later.
        productDetailViewModel?.isAddCollect?.observe(this, Observer {
            productDetailData?.data?.mark = true
            topInfoAdapter?.data = productDetailData
        })
        productDetailViewModel?.isDeleteCollect?.observe(this, Observer {
            productDetailData?.data?.mark = false
            topInfoAdapter?.data = productDetailData
        })

        productDetailViewModel?.buyNowData?.observe(this, Observer {data ->
            data?.let{
                // Opens order confirmation with the server's buy-now data.
                ConfirmOrderActivity.start(this,data,1)

            }

        })

        productDetailViewModel?.cartNumData?.observe(this, Observer {
            it?.data?.let {string ->
                if (string.isNotEmpty() && string.toInt() >0){
                    if (productType != 1){
                        tv_shopping_cart_num?.visibility = View.VISIBLE
                        tv_shopping_cart_num?.text = string
                    }else{
                        tv_shopping_cart_num?.visibility = View.INVISIBLE
                    }
                }else{

                    tv_shopping_cart_num?.visibility = View.INVISIBLE
                }
            }

        })

        // Hides the loading indicator that initData, buy now, collect and add to cart each show
        // before their request.
        productDetailViewModel?.isComplete()?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        // The cart count is requested for both paths, although member products never show the
        // badge.
        if (productType==1){
            getMemberProductDetail()
        }else{
            getProductDetail()
        }
        getCartNum()
    }


    private fun getProductDetail() {
        val params = hashMapOf<String, String>()
        params["goodsId"] = productId
        params["area"]=(productType-1).toString()
       productDetailViewModel?.getProductDetail(params,this)
    }

    private fun getMemberProductDetail() {
        val params = hashMapOf<String, String>()
        params["dataId"] = productId
        // level is sent only when it is above 1.
        if (Constant.level > 1){
            params["level"] = Constant.level.toString()
        }
        productDetailViewModel?.getMemberProductDetail(params,this)
    }

    private fun addCart(num: String, attrs: String, addPrice: BigDecimal) {
        val params = hashMapOf<String, String>()
        params["goodsId"] = productId
        params["type"]=(productType-1).toString()
        params["num"] = num
        params["attrs"] = attrs
        // toPlainString avoids exponent notation; for example, a BigDecimal of 1E+1 is sent as
        // "10".
        params["addPrice"] = addPrice.toPlainString()
        productDetailViewModel?.addCart(params,this)
    }

    // Quantity is fixed at 1; attrs is the selection the dialog stored in productDetailData.
    private fun buyNow() {
        val params = hashMapOf<String, String>()
        params["goodsId"] = productId
        params["num"] = 1.toString()
        params["attrs"] = productDetailData?.data?.attr.toString()

        productDetailViewModel?.buyNow(params,this)
    }

    private fun addCollect(){
        val params = hashMapOf<String, String>()
        params["goodsId"]=productId
        params["type"]=(productType-1).toString()
        productDetailViewModel?.addCollect(params,this)
    }

    // Unlike addCollect, the delete request sends no type parameter.
    private fun deleteCollect(){
        val params = hashMapOf<String, String>()
        params["goodsId"]=productId
        productDetailViewModel?.deleteCollect(params,this)

    }

    private fun getCartNum(){
        // The cart count request takes no parameters.
        productDetailViewModel?.getCartNum(hashMapOf(),this)
    }

    private fun openSelectStandardDialog(){

        // A new dialog is built on every open, from the current productDetailData and productType.
        if (productDetailData!=null){
            selectProductStandardDialog = SelectProductStandardDialog(this,productDetailData,productType)
            selectProductStandardDialog?.setOnAddCartClickListener(object :SelectProductStandardDialog.OnAddCartClickListener{
                // Closing the dialog keeps the chosen attributes, so the top info block and a
                // later buy now both use them.
                override fun onCloseClick(attrs: String) {
                    productDetailData?.data?.attr = attrs
                    topInfoAdapter?.data = productDetailData
                }

                override fun onAddCartClick(attrs: String, num: String, addPrice: BigDecimal) {
                    if (Constant.appToken.isEmpty()){
                        LoginActivity.startLogin(this@ProductDetailActivity)
                    }else{
                        UiUtil.showLoading(this@ProductDetailActivity)
                        addCart(num, attrs, addPrice)
                    }
                }

            })
            selectProductStandardDialog?.show()
        }

    }

    private fun initToolbar() {
        // Resizes the custom status bar view before the toolbar tabs are wired.
        SizeUtil.resetCustomStatusBarHeight(App.appContext, findViewById(R.id.v_custom_status_bar))
        // The centre tab, labelled evaluate, jumps to position 1, while product and detail jump to
        // 0 and 2.
        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.evaluate)
        findViewById<TextView>(R.id.tv_toolbar_title)?.setOnClickListener {
            findViewById<RecyclerView>(R.id.rv_list)?.scrollToPosition(1)
        }
        findViewById<TextView>(R.id.tv_toolbar_title_left)?.text = getString(R.string.product)
        findViewById<TextView>(R.id.tv_toolbar_title_left)?.setOnClickListener {
            findViewById<RecyclerView>(R.id.rv_list)?.scrollToPosition(0)
        }
        findViewById<TextView>(R.id.tv_toolbar_title_right)?.text = getString(R.string.detail)
        findViewById<TextView>(R.id.tv_toolbar_title_right)?.setOnClickListener {
            findViewById<RecyclerView>(R.id.rv_list)?.scrollToPosition(2)
        }
        // Both back controls, the toolbar's and the single floating one, close the activity.
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_single_back)?.setOnClickListener {
            finish()
        }
    }
}
