/*
 * Response model for the withdrawal detail request: a list of records, empty by default, where
 * each record's amount defaults to zero so the adapter can format it without a null check.
 */
package com.dalvorio.sctstore.ui.me.withdrawDetail

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable
import java.math.BigDecimal

data class withdrawDetailData(
    val data: List<Body> = ArrayList()
) :
    BaseResponse() {
    data class Body(
        val time: String? = null,
        val status: String? = null,
        val amount: BigDecimal = BigDecimal.ZERO,
        val poundage: String? = null,
        val reason: String? = null
    ) : Serializable
}
