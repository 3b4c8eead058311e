/*
 * Response whose data holds the strings returned by the multi-image upload.
 */
package com.dalvorio.sctstore.ui.me.applyRefund

import com.dalvorio.sctstore.network.BaseResponse

data class PhotosData(
    val data: List<String> = ArrayList()
) : BaseResponse()
