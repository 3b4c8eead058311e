/*
 * Response model whose only payload is a nullable string that defaults to null.
 */
package com.dalvorio.sctstore.ui.common

import com.dalvorio.sctstore.network.BaseResponse

data class StringData(val data: String? = null) : BaseResponse()
