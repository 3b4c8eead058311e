/*
 * Reason-list response; each Body carries a mutable isSelect flag so the screen can mark its
 * chosen reason.
 */
package com.dalvorio.sctstore.ui.me.applyRefund

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class RefundReasonData(
    val data: List<Body> = ArrayList()
) : BaseResponse() {
    data class Body(
        val content: String? = null,
        val id: String? = null,
        var isSelect: Boolean = false
    ) : Serializable
}
