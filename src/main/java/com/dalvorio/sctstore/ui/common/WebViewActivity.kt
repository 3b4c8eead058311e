/*
 * Shows a web page in an in-app WebView, with a toolbar title that follows the page title. Callers
 * launch it through start, which puts the address into the Intent. initData reads the address back
 * and loads it only when its scheme is http or https. initView sets up the status bar, the back
 * button, zoom and JavaScript, and installs the two clients. Those clients keep http and https
 * links inside this view, show a loading indicator while a page loads, cancel loads that hit SSL
 * errors and refresh the toolbar title.
 */
package com.dalvorio.sctstore.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.utils.UiUtil
import kotlinx.android.synthetic.main.activity_web_content.*

class WebViewActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key that start writes and initData reads for the page address.
         */
        private const val WEB_URL = "WEB_URL"

        fun start(context: Context?, url: String) {
            // If the context is null, start returns without launching anything.
            val intent = Intent(context ?: return, WebViewActivity::class.java)
            intent.putExtra(WEB_URL, url)
            context.startActivity(intent)
        }
    }

    // JavaScript is enabled below, which is why this lint warning is suppressed.
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //设置顶部status文字颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var decorView = window.decorView
            // This assigns rather than ORs, so any other system UI visibility flags set earlier
            // are cleared.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initToolbar()

        wv_content?.isScrollContainer = false
        wv_content?.isScrollbarFadingEnabled = false
        wv_content?.isVerticalScrollBarEnabled = false
        wv_content?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY //滚动条覆盖在WebView内容之上，且不会增大WebView

        val settings = wv_content.settings
        settings.defaultTextEncodingName = "UTF-8"
        settings.useWideViewPort = true //使用viewport，是下面那个的前提。
        // Together with the wide viewport, a page wider than the screen is zoomed out to fit the
        // screen width when it first loads.
        settings.loadWithOverviewMode = true
        settings.builtInZoomControls = true//设置内置的缩放控件
        settings.setSupportZoom(true) //设置可以支持缩放
        settings.displayZoomControls = false // 隐藏原生的缩放控件
        //使能JS
        settings.javaScriptEnabled = true
        //https下加载http
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        wv_content?.webViewClient = object : WebViewClient() {
            // Each page start shows the loading indicator, and onPageFinished hides it again.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                initTitle(view)
                UiUtil.showLoading(this@WebViewActivity)
            }

            override fun onPageFinished(view: WebView, url: String) {
                initTitle(view)
                //加载完成后隐藏进度条
                UiUtil.hideLoading()
            }

            // After loadUrl, returning true keeps http and https links in this WebView. Other
            // schemes, or a null url, return false, so the WebView handles them itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                initTitle(view)
                //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                if (url != null && isWebUrl(url)) {
                    view.loadUrl(url)
                    return true
                }
                return false
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Because the load is cancelled, a page with a certificate error stays unloaded
                // and no prompt is shown.
                if (handler != null) {
                    // 证书无效时停止加载
                    handler.cancel()
                }
            }
        }

        wv_content?.webChromeClient = (object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // initTitle reads view.title rather than the title argument passed here.
                initTitle(view)
            }
        })
    }

    override fun initData() {
        super.initData()
        //获取传递过来的网页地址
        val stringExtra = intent.getStringExtra(WEB_URL)
        // A missing extra or a non-web address leaves the view empty without any error.
        if(stringExtra != null && isWebUrl(stringExtra)){
            wv_content?.loadUrl(stringExtra)
        }
    }

    private fun isWebUrl(url: String?): Boolean {
        val scheme = url?.let { Uri.parse(it).scheme } ?: return false
        return scheme.equals("http", true) || scheme.equals("https", true)
    }

    private fun initTitle(view: WebView?) {
        val title = view?.title
        // A null or empty title keeps the previous toolbar text instead of blanking it.
        if (!title.isNullOrEmpty()) {
            tv_toolbar_title?.text = title
        }
    }

    private fun initToolbar() {
        btn_toolbar_left?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        custom_toolbar?.setBackgroundColor(
            ContextCompat.getColor(
                App.appContext,
                R.color.colorWhite
            )
        )
    }

    // This layout must contain wv_content, tv_toolbar_title, btn_toolbar_left and custom_toolbar,
    // which the synthetic accessors above read.
    override fun getLayoutId() = R.layout.activity_web_content
}
