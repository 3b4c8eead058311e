package com.dalvorio.sctstore.ui.home.splash

import android.content.Intent
import android.os.Bundle
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.home.main.MainActivity
import java.util.Timer
import java.util.TimerTask

class SplashActivity : BaseActivity() {

    private val timer = Timer()

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The task runs on the Timer's background thread after 1000 ms. startActivity and finish
        // are called from that thread. Leaving the splash first cancels it, so nothing starts.
        timer.schedule(object : TimerTask() {
            override fun run() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

}
