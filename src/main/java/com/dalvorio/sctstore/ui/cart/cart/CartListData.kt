/*
 * Models a cart list response as a list of cart entries, each holding goods details, quantity,
 * BigDecimal prices and a selection flag.
 */
package com.dalvorio.sctstore.ui.cart.cart

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class CartListData(val data: List<Body> = arrayListOf()) : BaseResponse() {
    /**
     * isSelect is the only var, so an entry's selection can be toggled in place without copying
     * it.
     */
    data class Body(
        val icon: String? = null,
        val goodsId: String? = null,
        val name: String? = null,
        val num: Int = 0,
        val rate: String? = null,
        val price: BigDecimal = BigDecimal.ZERO,
        val skuAttr: List<String> = arrayListOf(),
        val type: Int = 0,
        val cartId:String?=null,
        val addPrice:BigDecimal = BigDecimal.ZERO,
        var isSelect: Boolean = false
    ) : Serializable
}
