/*
 * Mirrors the POST service for PUT: four overloads that each take the URL per call through @Url
 * and emit the body as an Observable<String>; @FieldMap overloads send form-encoded fields, and
 * @HeaderMap overloads add per-call headers.
 */
package com.dalvorio.common.network.request

import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Url

interface PutRequest {

    @PUT
    fun put(@Url url:String):Observable<String>

    @PUT
    @FormUrlEncoded
    fun put(@Url url:String,@FieldMap body:HashMap<String,String>):Observable<String>

    @PUT
    fun put(@Url url:String,
            @HeaderMap headerMap:Map<String,String>):Observable<String>

    @PUT
    @FormUrlEncoded
    fun put(@Url url:String,
            @HeaderMap headerMap:Map<String,String>,
            @FieldMap body:HashMap<String,String>):Observable<String>

}
