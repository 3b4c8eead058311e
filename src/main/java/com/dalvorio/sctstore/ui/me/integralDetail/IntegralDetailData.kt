/*
 * Holds the integral detail response as a list of entries, each with an optional time, type text
 * and integral amount kept as strings.
 */
package com.dalvorio.sctstore.ui.me.integralDetail

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class IntegralDetailData(
    val data: MutableList<Body> = arrayListOf()
) : BaseResponse() {
    data class Body(
        val time: String? = null,
        val typeContent: String? = null,
        val integral: String? = null
    ) : Serializable
}
