/*
 * Response model that wraps an optional Body of four nullable strings; Body is Serializable, so it
 * can travel in an Intent or Bundle.
 */
package com.dalvorio.sctstore.ui.main.allEvaluate

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class EvaluateProductListNumData(val `data`: Body? = null): BaseResponse() {
    data class Body(
        val imgNum: String? = null,
        val lowNum: String? = null,
        val rate: String? = null,
        val total: String? = null
    ): Serializable
}
