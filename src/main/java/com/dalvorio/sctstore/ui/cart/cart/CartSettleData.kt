/*
 * Models the cart settlement response: an optional Body holding the order total, express charge,
 * delivery Address and a list of Product lines, with the shared response fields inherited from
 * BaseResponse.
 */
package com.dalvorio.sctstore.ui.cart.cart

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

/**
 * Des:提交订单返回订单数据
 */
data class CartSettleData(
    val data: CartSettleData.Body? = null
) : BaseResponse(){
    /**
     * Body, Address and Product are all Serializable, so the whole settlement graph can be
     * serialized together; non-null defaults let readers skip null checks on money and lists,
     * while count-like fields default to -1.
     */
    data class Body(
        val total: BigDecimal = BigDecimal.ZERO,
        val goods: MutableList<Product> = mutableListOf(),
        val address: Address? = null,
        val expressCharge: BigDecimal = BigDecimal.ZERO,
        val dataId: String? = null,
        val isMall: Int = -1
    ):Serializable
    data class Address(
        val id: String? = null,
        val name: String? = null,
        val phone: String? = null,
        val address: String? = null,
        val area: String? = null,
        val isDefault: Boolean = false
    ):Serializable
    data class Product(
        val icon: String? = null,
        val name: String? = null,
        val num: Int = -1,
        val price: BigDecimal = BigDecimal.ZERO,
        val attrs: MutableList<String> = mutableListOf()
    ):Serializable
}
