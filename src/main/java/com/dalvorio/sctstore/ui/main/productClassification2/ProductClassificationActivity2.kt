/*
 * Shows a two-pane product category browser: the top-level categories sit in the left list, and
 * the right list holds the chosen category's subcategories and their third-level items. The view
 * model's LiveData fills the banner image and the left list, and the loading indicator is hidden
 * when its completion signal fires. A left click stores the top-level id and refills the right
 * pane. A third-level click adds the second- and third-level ids and opens
 * ClassificationProductsActivity with all three.
 */
package com.dalvorio.sctstore.ui.main.productClassification2

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bumptech.glide.Glide
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.main.classificationProducts.ClassificationProductsActivity
import com.dalvorio.sctstore.ui.main.productClassification.ProductClassificationData
import com.dalvorio.sctstore.ui.main.productClassification.ProductClassificationLeftAdapter
import com.dalvorio.sctstore.ui.main.productClassification.ProductClassificationRightParentAdapter
import com.dalvorio.sctstore.ui.main.productClassification.ProductClassificationViewModel
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_product_classification2.*

class ProductClassificationActivity2 : BaseActivity() {
    companion object {
        fun start(context: Context?) {
            // A null context makes start return without launching anything.
            val intent = Intent(context ?: return, ProductClassificationActivity2::class.java)
            context.startActivity(intent)
        }
    }

    private var leftAdapter: ProductClassificationLeftAdapter? = null
    private var rightAdapter: ProductClassificationRightParentAdapter? = null
    private var viewModel: ProductClassificationViewModel? = null

    // The three ids are kept as strings and stay empty until a click sets them; the right pane
    // only gets rows after a left click, so resultOneId is set before any right click can read it.
    private var resultOneId = ""
    private var resultTwoId = ""
    private var resultThirdId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_product_classification2
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light status bar flag only exists from API 23 (M), so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        initViewModel()

        rv_list_left?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        leftAdapter = ProductClassificationLeftAdapter()
        leftAdapter?.onItemClickListener = object : ProductClassificationLeftAdapter.OnItemClickListener {
            override fun onContainerClick(value: ProductClassificationData.BodyItem, position: Int) {
                // The top-level id is saved so that a later right-pane click can pass it along
                // with the lower-level ids.
                resultOneId = "${value.classId}"
                rightAdapter?.refreshData(value.subClass)
            }
        }
        rv_list_left?.adapter = leftAdapter

        rv_list_right?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rightAdapter = ProductClassificationRightParentAdapter(this)
        rightAdapter?.onItemClickListener = object : ProductClassificationRightParentAdapter.OnItemClickListener {
            // value is the second-level entry and third is the item tapped inside it.
            override fun onContainerClick(value: ProductClassificationData.BodyItemChild, third: ProductClassificationData.BodyItemThird) {
                resultTwoId = "${value.id}"
                resultThirdId = "${third.id}"
                ClassificationProductsActivity.start(this@ProductClassificationActivity2, resultOneId, resultTwoId, resultThirdId)
            }
        }
        rv_list_right?.adapter = rightAdapter
    }

    override fun initData() {
        super.initData()
        // The loading indicator opened here is only closed by the isComplete observer in
        // initViewModel.
        UiUtil.showLoading(this)
        getProductClassification()
    }

    private fun getProductClassification() {
        viewModel?.getProductClassification(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ProductClassificationViewModel::class.java)
        // A null response or null data leaves the banner and left list unchanged.
        viewModel?.productClassificationData?.observe(this, Observer {
            if (it != null) {
                val data = it.data
                if (null != data) {
                    Glide.with(this).load(data.adPath).into(iv_banner)
                    leftAdapter?.refreshData(data.classList)
                }
            }
        })
        // The emitted value is ignored, so any emission of isComplete hides the loading indicator.
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    private fun initToolbar() {
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
    }
}
