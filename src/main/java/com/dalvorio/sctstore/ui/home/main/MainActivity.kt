/*
 * Shows the four tab pages in a ViewPager tied to a bottom navigation bar. initView turns on dark
 * status bar icons on API 23 and up, stops JPush when no app token is stored, and then attaches an
 * adapter that builds the four fragments. initData sets up notifications. onNewIntent moves to the
 * cart page when the OPEN_CART extra is true.
 */
package com.dalvorio.sctstore.ui.home.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.helper.NotificationHelper
import com.dalvorio.sctstore.ui.cart.cart.CartFragment
import com.dalvorio.sctstore.ui.information.InformationFragment
import com.dalvorio.sctstore.ui.main.main.MainFragment
import com.dalvorio.sctstore.ui.me.me.MeFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    companion object {
        /**
         * This is the key of the boolean extra that onNewIntent reads, so callers must put their
         * extra under this key string.
         */
        const val OPEN_CART = "OPEN_STORE"
    }

    // Holds the fragment most recently built for each page, and its size of 4 is also the page
    // count that getCount returns.
    var fragments = arrayOfNulls<Fragment?>(4)

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // The assignment replaces any other visibility flags on the decor view, leaving only
            // the light-status-bar flag.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        //检查是否有登录用户，如果没有登录用户的情况下，则关闭极光推送。
        if (Constant.appToken.isEmpty() && !JPushInterface.isPushStopped(App.appContext))
            JPushInterface.stopPush(App.appContext)

        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> {
                        fragments[position] = MainFragment.newInstance()
                    }
                    1 -> {
                        fragments[position] = InformationFragment.newInstance()
                    }
                    2 -> {
                        fragments[position] = CartFragment.newInstance()
                    }
                    3 -> {
                        fragments[position] = MeFragment.newInstance()
                    }
                }
                // Positions 0 to 3 always fill the slot above, so the MainFragment fallback only
                // covers a position outside that range.
                return fragments[position] ?: MainFragment.newInstance()
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        vp_main?.adapter = adapter
        bbl_navigation?.setViewPager(vp_main)
    }

    override fun initData() {
        super.initData()
        val notificationHelper = NotificationHelper()
        notificationHelper.makeUpdateChannel(this)
        notificationHelper.openNotification(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // Index 2 is the position where getItem builds CartFragment, and a missing or false
            // extra leaves the current page as it is.
            if (intent.getBooleanExtra(OPEN_CART, false))
                vp_main?.currentItem = 2
        }
    }


}
