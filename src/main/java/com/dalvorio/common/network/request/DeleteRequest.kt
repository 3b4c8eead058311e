/*
 * Retrofit DELETE calls to a per-call URL with headers, returning the raw response body as a
 * String.
 */
package com.dalvorio.common.network.request

import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.Url

interface DeleteRequest {

    @DELETE
    fun delete(@Url url:String,
               @HeaderMap headerMap:Map<String,String>):Observable<String>

    @HTTP(method = "DELETE", hasBody = true)
    @FormUrlEncoded
    fun delete(@Url url:String,
               @HeaderMap headerMap:Map<String,String>,
               @FieldMap body:HashMap<String,String>):Observable<String>
}
