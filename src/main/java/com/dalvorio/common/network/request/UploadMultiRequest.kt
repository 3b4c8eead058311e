/*
 * Retrofit multipart POSTs that send a list of file parts in one request, with or without extra
 * headers. The reply body comes back as a String.
 */
package com.dalvorio.common.network.request

import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface UploadMultiRequest {

    @POST
    @Multipart
    fun uploadFiles(@Url url:String,@Part files:MutableList<MultipartBody.Part>):Observable<String>

    @POST
    @Multipart
    fun uploadFiles(@Url url:String,
                    @Part files:MutableList<MultipartBody.Part>,
                    @HeaderMap map:Map<String,String>):Observable<String>
}
