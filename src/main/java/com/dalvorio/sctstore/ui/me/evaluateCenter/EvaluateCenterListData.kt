/*
 * Holds the parsed review list response: a list of entries, each with goods, reviewer, order and
 * content fields kept as nullable strings.
 */
package com.dalvorio.sctstore.ui.me.evaluateCenter

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

/**
 * The data list defaults to an empty mutable list, so callers can iterate it without a null check
 * when the response carries no entries.
 */
data class EvaluateCenterListData(val data: MutableList<Body> = mutableListOf()) :
        BaseResponse() {
    data class Body(
            val attrs: String? = null,
            val attrsName: String? = null,
            val content: String? = null,
            val createTime: String? = null,
            val face: String? = null,
            val goodsIcon: String? = null,
            val goodsId: String? = null,
            val goodsName: String? = null,
            val nickName: String? = null,
            val orderDetailId: String? = null,
            val dataId: String? = null
    ) : Serializable
}
