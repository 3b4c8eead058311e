/*
 * Holds the reply to an evaluation detail request: a BaseResponse subclass whose optional Body
 * carries the goods, reviewer, review text, images and score, and Body is Serializable.
 */
package com.dalvorio.sctstore.ui.me.evaluateDetail

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class EvaluateProductDetailData(
        val data: Body? = null
) : BaseResponse() {
    /**
     * Only imgs and score are non-null, defaulting to an empty ArrayList and 0f when left out of
     * the constructor; every other field defaults to null.
     */
    data class Body(
            val attrs: String? = null,
            val attrsName: String? = null,
            val content: String? = null,
            val createTime: String? = null,
            val face: String? = null,
            val goodsIcon: String? = null,
            val goodsId: String? = null,
            val goodsName: String? = null,
            val imgs: List<String> = ArrayList(),
            val nickName: String? = null,
            val orderDetailId: String? = null,
            val score: Float = 0f
    ) : Serializable
}
