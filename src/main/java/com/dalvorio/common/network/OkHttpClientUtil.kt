/*
 * Builds a new OkHttpClient on each call, with a 15-second limit on connecting, reading and
 * writing.
 */
package com.dalvorio.common.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object OkHttpClientUtil {

    private const val TIME_OUT_SECONDS = 15L

    fun init(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .build()
}
