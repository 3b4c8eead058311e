/*
 * Shows one review in detail: the reviewer's avatar, name, star score, time and text, the reviewed
 * goods with their attributes, and up to eight photo thumbnails that open a full-screen image
 * browser when tapped. start passes the review id as an extra, and initView reads it, sets up the
 * toolbar and attaches observers to the view model. initData then shows a loading indicator and
 * asks the view model to fetch the detail. The detail LiveData fills the views, and isComplete
 * hides the indicator. initViewModel must run before the request, or the null-safe call sends
 * nothing.
 */
package com.dalvorio.sctstore.ui.me.evaluateDetail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalvorio.imagebrowser.Mango
import com.dalvorio.imagebrowser.MultiplexImage
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.utils.UiUtil

class EvaluateDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_detail
    }

    /**
     * Stays null until initViewModel runs, so every use goes through a null-safe call.
     */
    private var evaluateProductDetailViewModel: EvaluateProductDetailViewModel? = null
    private var evaluateId = ""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Gives dark status bar icons over the white toolbar. The flag exists only from API
            // 23, so older devices keep the default icons.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        evaluateId = intent.getStringExtra(PRODUCT_ID)

        initToolbar()
        initViewModel()
    }

    override fun initData() {
        super.initData()
        UiUtil.showLoading(this)
        getEvaluateProductDetailData()
    }

    private fun getEvaluateProductDetailData() {
        val params = HashMap<String, String>()
        // The review id goes to the server under the key dataId, the only parameter of the
        // request.
        params["dataId"] = evaluateId

        evaluateProductDetailViewModel?.getEvaluateProductDetailData(params, this)
    }

    private fun initViewModel() {
        evaluateProductDetailViewModel = ViewModelProviders.of(this).get(EvaluateProductDetailViewModel::class.java)
        evaluateProductDetailViewModel?.getEvaluateProductDetailData()?.observe(this, Observer {
            Glide.with(this).load(it?.data?.face).into(findViewById(R.id.iv_user_head))
            findViewById<TextView>(R.id.tv_user_phone)?.text = it?.data?.nickName
            // A missing score shows as zero stars instead of leaving the previous rating.
            findViewById<RatingBar>(R.id.rb_star)?.rating = it?.data?.score ?: 0f
            findViewById<TextView>(R.id.tv_time)?.text = it?.data?.createTime
            findViewById<TextView>(R.id.tv_content)?.text = it?.data?.content
            findViewById<TextView>(R.id.tv_name)?.text = it?.data?.goodsName
            findViewById<TextView>(R.id.tv_product_type)?.text = it?.data?.attrs
            Glide.with(this).load(it?.data?.goodsIcon).into(findViewById(R.id.iv_product))

            val imageViewList = listOf<ImageView>(
                findViewById(R.id.iv_image1),
                findViewById(R.id.iv_image2),
                findViewById(R.id.iv_image3),
                findViewById(R.id.iv_image4),
                findViewById(R.id.iv_image5),
                findViewById(R.id.iv_image6),
                findViewById(R.id.iv_image7),
                findViewById(R.id.iv_image8)
            )

            // Every image URL is wrapped, not just the first eight, so the browser can page
            // through all of them. With 10 images, 8 thumbnails appear, and tapping the third
            // opens position 2 in a list of 10.
            val multiplexImageList = ArrayList<MultiplexImage>()
            it?.data?.imgs?.forEach {
                multiplexImageList.add(MultiplexImage(it, 1))
            }
            // Picks the rows by count: 5 or more images show both rows, 1 to 4 show only the first
            // row, and 0 hides both. For example, 3 images show row one and hide row two.
            if ((it?.data?.imgs?.size ?: 0) > 4) {
                findViewById<Group>(R.id.group_images_line1).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_images_line2).visibility = View.VISIBLE
            } else if ((it?.data?.imgs?.size ?: 0) > 0) {
                findViewById<Group>(R.id.group_images_line1).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_images_line2).visibility = View.GONE
            } else {
                findViewById<Group>(R.id.group_images_line1).visibility = View.GONE
                findViewById<Group>(R.id.group_images_line2).visibility = View.GONE
            }
            // 最多显示8张图片
            it?.data?.imgs?.indices?.filter { it < 8 }?.forEach { index->
                imageViewList[index].visibility = View.VISIBLE
                // Here it is still the observer's response, because the inner lambda names its
                // parameter index.
                Glide.with(this).load(it.data.imgs[index]).into(imageViewList[index])
                imageViewList[index].setOnClickListener {
                    Mango.setImages(multiplexImageList)
                    Mango.setPosition(index)
                    Mango.open(this)
                }
            }
        })
        // Any emission hides the loading indicator, whatever its value, so it closes on success
        // and on failure alike.
        evaluateProductDetailViewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    /**
     * 初始化toolbar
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

        findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.evaluate_detail)
    }

    companion object {
        /**
         * The same key is used by start to write the id and by initView to read it back.
         */
        private const val PRODUCT_ID = "PRODUCT_ID"

        /**
         * The review id is sent as the request's dataId; context may be null, in which case
         * nothing is started.
         */
        fun start(context: Context?, evaluateId: String) {
            val intent = Intent(context ?: return, EvaluateDetailActivity::class.java)
            intent.putExtra(PRODUCT_ID, evaluateId)
            context.startActivity(intent)
        }
    }
}
