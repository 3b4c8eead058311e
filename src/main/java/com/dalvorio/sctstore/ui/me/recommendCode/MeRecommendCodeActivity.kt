/*
 * Shows the user's recommendation code as a 300×300 QR image and, when the code is a link, the
 * value of its uid query parameter. initData shows a loading indicator and asks
 * MeRecommendViewModel to fetch the code. The observer on the returned LiveData encodes the string
 * and fills the views, and the completion observer hides the indicator. initViewModel must run in
 * initView first, since viewModel starts null.
 */
package com.dalvorio.sctstore.ui.me.recommendCode

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_me_recommend_code.*

class MeRecommendCodeActivity : BaseActivity() {
    private var viewModel: MeRecommendViewModel? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        initToolbar()
        initViewModel()
    }

    override fun initData() {
        super.initData()
        // The indicator is shown on every entry, and only the isComplete observer below hides it.
        UiUtil.showLoading(this)
        viewModel?.getRecommendData(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MeRecommendViewModel::class.java)
        viewModel?.getRecommendData()?.observe(this, object : Observer<StringData> {
            override fun onChanged(value: StringData?) {
                value?.data?.let {
                    val barcodeEncoder = BarcodeEncoder()
                    // ZXing encodes the whole returned string, link or not, into a 300 by 300
                    // pixel bitmap.
                    val bitmap = barcodeEncoder.encodeBitmap(it, BarcodeFormat.QR_CODE, 300, 300)
                    iv_qr_code?.setImageBitmap(bitmap)
                    if (it.startsWith("http", true)) {
                        val uid = Uri.parse(it).getQueryParameter("uid") ?: ""
                        tv_uid?.text = uid
                    }
                }
            }
        })
        viewModel?.isComplete()?.observe(this, Observer<Boolean> { UiUtil.hideLoading() })
    }

    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }
        tv_toolbar_title?.text = getString(R.string.mine_recommend_code)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_me_recommend_code
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MeRecommendCodeActivity::class.java))
        }
    }
}
