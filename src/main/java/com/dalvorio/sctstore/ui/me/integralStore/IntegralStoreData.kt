/*
 * Holds the integral store product list response. Each Serializable entry keeps its price as a
 * BigDecimal defaulting to zero and its other fields as nullable strings.
 */
package com.dalvorio.sctstore.ui.me.integralStore

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable
import java.math.BigDecimal

data class IntegralStoreData(
    val data: MutableList<Body> = arrayListOf()
) : BaseResponse() {

    data class Body(
        val goodsId: String? = null,
        val icon: String? = null,
        val name: String? = null,
        val sku: String? = null,
        val stock: String? = null,
        val price: BigDecimal = BigDecimal.ZERO
    ) : Serializable
}
