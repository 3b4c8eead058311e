/*
 * Wraps a list of reviews in the shared BaseResponse envelope.
 */
package com.dalvorio.sctstore.ui.main.allEvaluate

import com.dalvorio.sctstore.network.BaseResponse

data class EvaluateProductListData(
    val data: MutableList<EvaluateProductListBodyData> = mutableListOf()
) : BaseResponse()
