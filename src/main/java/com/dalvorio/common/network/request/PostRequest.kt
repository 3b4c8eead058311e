/*
 * Retrofit service of four POST overloads, each taking its URL per call through @Url and emitting
 * the response body as an RxJava Observable<String>; the @FieldMap overloads send form-encoded
 * fields, and the @HeaderMap overloads add per-call headers.
 */
package com.dalvorio.common.network.request

import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface PostRequest {

    @POST
    fun post(@Url url:String):Observable<String>

    @POST
    @FormUrlEncoded
    fun post(@Url url:String,@FieldMap body:HashMap<String,String>):Observable<String>

    @POST
    fun post(@Url url:String,
             @HeaderMap headerMap:Map<String,String>):Observable<String>

    @POST
    @FormUrlEncoded
    fun post(@Url url:String,
             @HeaderMap headerMap:Map<String,String>,
             @FieldMap body:HashMap<String,String>):Observable<String>
}
