/*
 * Retrofit GET calls to a per-call URL with headers, returning the raw response body as a String.
 */
package com.dalvorio.common.network.request

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface GetRequest {

    @GET
    fun get(@Url url:String,
            @HeaderMap headerMap:Map<String,String>):Observable<String>

    /**
     * Here the map entries become query parameters, not a body.
     */
    @GET
    fun get(@Url url:String,
            @HeaderMap headerMap:Map<String,String>,
            @QueryMap body:HashMap<String,String>):Observable<String>
}
