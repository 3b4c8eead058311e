/*
 * Models a response that adds a list of goods entries to what BaseResponse carries.
 */
package com.dalvorio.sctstore.ui.me.collect

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

/**
 * Built without a list, data is empty rather than null.
 */
data class MeCollectData(
    val data: List<Body> = arrayListOf()
) : BaseResponse() {

    /**
     * Prices default to zero and type to -1; isSelect is the only var, so selection can change
     * after construction.
     */
    data class Body(
        val goodsName: String? = null,
        val count: String? = null,
        val comparativePrice: BigDecimal = BigDecimal.ZERO,
        val goodsId: String? = null,
        val gsiAttr: String? = null,
        val productPic: String? = null,
        val goodsPrice: BigDecimal = BigDecimal.ZERO,
        val type: Int = -1,
        var isSelect: Boolean = false
    ): Serializable
}
