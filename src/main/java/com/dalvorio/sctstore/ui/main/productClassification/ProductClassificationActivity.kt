/*
 * Lets the user pick a product category from a three-level tree and returns the chosen ids to the
 * caller. initData shows a loader and asks the view model to load. The observed data fills a
 * banner image and the left list of first-level classes, and the completion signal hides the
 * loader. Tapping a left item records its id and shows its sub-classes on the right. Tapping a
 * third-level entry there returns all three ids with RESULT_OK and finishes the screen.
 */
package com.dalvorio.sctstore.ui.main.productClassification

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.utils.UiUtil

/**
 * 项目名称：SctStore
 * 文件描述：产品分类页面
 */
class ProductClassificationActivity : BaseActivity() {

    private var leftAdapter: ProductClassificationLeftAdapter? = null       //左侧分类
    private var rightAdapter: ProductClassificationRightParentAdapter? = null       //右侧分类
    private var viewModel: ProductClassificationViewModel? = null            //全局viewModel
    /**
     * This stays empty until a left item is tapped; the toolbar back button uses that emptiness to
     * decide whether to return a result.
     */
    private var resultOneId = ""                                            //一级分类id
    /**
     * The second and third ids are set only when a third-level entry is tapped, and that path
     * finishes at once. A back press after only a left tap therefore returns them empty.
     */
    private var resultTwoId = ""                                            //二级分类id
    private var resultThirdId = ""                                            //三级级分类id

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        //状态栏使用深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()
        initViewModel()

        findViewById<RecyclerView>(R.id.rv_list_left)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        leftAdapter = ProductClassificationLeftAdapter()
        leftAdapter?.onItemClickListener = object : ProductClassificationLeftAdapter.OnItemClickListener {
            override fun onContainerClick(value: ProductClassificationData.BodyItem, position: Int) {
                // Tapping another first-level item overwrites this id and replaces the right
                // list's data.
                resultOneId = "${value.classId}"
                rightAdapter?.refreshData(value.subClass)
            }
        }
        findViewById<RecyclerView>(R.id.rv_list_left)?.adapter = leftAdapter

        findViewById<RecyclerView>(R.id.rv_list_right)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rightAdapter = ProductClassificationRightParentAdapter(this)
        rightAdapter?.onItemClickListener = object : ProductClassificationRightParentAdapter.OnItemClickListener {
            override fun onContainerClick(value: ProductClassificationData.BodyItemChild, third: ProductClassificationData.BodyItemThird) {
                resultTwoId = "${value.id}"
                resultThirdId = "${third.id}"

                // The result carries all three ids; the first comes from the earlier left tap, so
                // it is empty if no left item was tapped.
                val intent = Intent().apply {
                    putExtra(RESULT_ONE_ID, resultOneId)
                    putExtra(RESULT_TWO_ID, resultTwoId)
                    putExtra(RESULT_THIRD_ID, resultThirdId)
                }

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<RecyclerView>(R.id.rv_list_right)?.adapter = rightAdapter

    }

    override fun initData() {
        super.initData()
        // The loader is hidden by the isComplete observer set up in initViewModel, not here.
        UiUtil.showLoading(this)
        getProductClassification()
    }

    /**
     * 从总viewmodel获取数据
     */
    private fun getProductClassification() {
        // This relies on initViewModel having set viewModel; while it is still null, the safe call
        // loads nothing.
        viewModel?.getProductClassification(this)
    }

    /**
     * 初始化viewmodel
     */
    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ProductClassificationViewModel::class.java)
        // Observers are bound to this activity's lifecycle, so updates arrive only while it is
        // active. A null response or null data body leaves the screen unchanged.
        viewModel?.productClassificationData?.observe(this, Observer { it?.let { response ->
            response.data?.let { body ->
                Glide.with(this)
                    .load(body.adPath)
                    .into(findViewById<ImageView>(R.id.iv_banner))
                leftAdapter?.refreshData(body.classList)
            }
        } })
        // Any isComplete emission hides the loader, whatever value it carries.
        viewModel?.isComplete?.observe(this, Observer { UiUtil.hideLoading() })
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            //返回按钮
            if (resultOneId.isEmpty()) {
                finish()
            } else {
                val intent = Intent().apply {
                    putExtra(RESULT_ONE_ID, resultOneId)
                    putExtra(RESULT_TWO_ID, resultTwoId)
                    putExtra(RESULT_THIRD_ID, resultThirdId)
                }

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_product_classification

    companion object {
        /**
         * The caller compares this request code in onActivityResult to recognize this screen's
         * result.
         */
        const val REQUEST_STORE_TWO = 101                   //打开分类requestCode
        const val RESULT_ONE_ID = "RESULT_ONE_ID"
        const val RESULT_TWO_ID = "RESULT_TWO_ID"
        const val RESULT_THIRD_ID = "RESULT_THIRD_ID"

        /**
         * This takes an activity rather than a plain Context because startActivityForResult needs
         * an activity to receive the result.
         */
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, ProductClassificationActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_STORE_TWO)
        }
    }
}
