package com.dalvorio.common.network

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Holds the one Retrofit of the app. The request interfaces return the raw body as a String (scalars
 * converter); RequestUtil parses it with formatGson.
 */
object RetrofitHelper {

    val formatGson = Gson()

    /**
     * init must run before instanse(); reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var retrofit: Retrofit

    fun init(baseUrl: String, client: OkHttpClient) {
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun instanse(): Retrofit = retrofit
}
