/*
 * Sets up process-wide state when the app starts. attachBaseContext installs MultiDex before any
 * other setup runs. onCreate then publishes the application context through the companion and
 * restores a cached token into Constant.appToken. Only after that does it build the Retrofit
 * client, the update helper's HTTP setup and JPush, in that order.
 */
package com.dalvorio.sctstore.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import cn.jpush.android.api.JPushInterface
import com.dalvorio.common.network.OkHttpClientUtil
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import com.dalvorio.sctstore.utils.UpdateUtil

class App:Application(){

    companion object {
        /**
         * Reading this before onCreate assigns it throws, because it is lateinit; the JvmName
         * keeps the property getter from clashing on the JVM with the getAppContext() function
         * below.
         */
        @SuppressLint("StaticFieldLeak")
        @get:JvmName("appContext")
        lateinit var appContext: Context

        fun getAppContext() = appContext

        /** The API root; runs and tests point it elsewhere with -Dsctstore.apiRoot=... */
        const val API_ROOT_PROPERTY = "sctstore.apiRoot"
    }

    override fun attachBaseContext(base: Context?){
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate(){
        super.onCreate()

        appContext = applicationContext

        // 检查缓存的token
        val cacheToken = SharedPreferencesUtil.getStr(appContext, Constant.APP_TOKEN_CACHE_NAME, Constant.APP_TOKEN_KEY)
        // A missing or empty cached token leaves Constant.appToken at whatever value it already
        // holds.
        if (cacheToken!=null && cacheToken.isNotEmpty()){
            Constant.appToken = cacheToken
        }

        initRetrofit()

        initOkHttpUtils()

        initJPush()

    }

    private fun initRetrofit(){

        RetrofitHelper.init(System.getProperty(API_ROOT_PROPERTY, "https://api.shop.example/"),OkHttpClientUtil.init())

    }

    private fun initOkHttpUtils(){

        UpdateUtil.initOkHttpUtils()

    }

    private fun initJPush() {
        JPushInterface.setDebugMode(true)   // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this)           // 初始化 JPush
    }
}
