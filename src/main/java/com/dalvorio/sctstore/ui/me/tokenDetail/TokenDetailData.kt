/*
 * Response shape for one page of token detail: a list of entries, each with optional time, remark
 * and amount strings.
 */
package com.dalvorio.sctstore.ui.me.tokenDetail

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class TokenDetailData(val data: MutableList<Body> = mutableListOf()) : BaseResponse() {
    /**
     * Every field defaults to null, so an entry missing a key still builds.
     */
    data class Body(
            val time: String? = null,
            val remark: String? = null,
            val amount: String? = null
    ) : Serializable
}
