package com.dalvorio.sctstore.base

import android.os.Bundle
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.greenrobot.eventbus.EventBus

/**
 * Sets the content view from getLayoutId(), then calls initView and initData.
 */
abstract class BaseActivity : RxAppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData() {}

    /**
     * The content view is set before initView so views can be found there. savedInstanceState is
     * null unless the screen is being recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        // Screens that wait for payment results register with EventBus; a destroyed one must not get them.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
