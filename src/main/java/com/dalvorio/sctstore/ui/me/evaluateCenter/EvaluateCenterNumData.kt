/*
 * Holds the review count response: an optional Body whose already and waiting counts default to
 * zero.
 */
package com.dalvorio.sctstore.ui.me.evaluateCenter

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class EvaluateCenterNumData(val data: Body? = null) : BaseResponse() {
    data class Body(
                    val alreadyCount: Int = 0,
                    val waitCount: Int = 0) : Serializable
}
