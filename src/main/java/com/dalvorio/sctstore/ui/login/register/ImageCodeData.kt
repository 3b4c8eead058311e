/*
 * Response body for the captcha endpoint: image data plus its matching key.
 */
package com.dalvorio.sctstore.ui.login.register

import com.dalvorio.sctstore.network.BaseResponse

data class ImageCodeData(
    val imgCode: String? = null,
    val key: String? = null
) :
    BaseResponse()
