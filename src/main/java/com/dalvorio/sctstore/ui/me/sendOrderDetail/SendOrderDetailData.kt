/*
 * Order detail response model: a BaseResponse wrapper carries an optional Body, and Body holds the
 * order's payment, shipping and status fields plus a goods list of Product lines. Both nested
 * classes are Serializable, so a Body and its goods can be written out by Java serialization.
 */
package com.dalvorio.sctstore.ui.me.sendOrderDetail

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class SendOrderDetailData(
    val data: Body? = null,
) : BaseResponse() {
    /**
     * Numeric codes default to -1 and money to BigDecimal.ZERO, so an omitted argument gives an
     * unset code or a zero amount rather than null.
     */
    data class Body(
        val address: String? = null,
        val ali: String? = null,
        val bank: String? = null,
        val cardNo: String? = null,
        val feight: BigDecimal = BigDecimal.ZERO,
        val goods: MutableList<Product> = mutableListOf(),
        val isOnline: Int = -1,
        val isPay: Int = -1,
        val kdName: String? = null,
        val kdOrderNo: String? = null,
        val name: String? = null,
        val openName: String? = null,
        val orderId: String? = null,
        val orderNo: String? = null,
        val payCode: String? = null,
        val payWay: Int = -1,
        val phone: String? = null,
        val reason: String? = null,
        val sendWay: Int = -1,
        val status: Int = -1,
        val time: String? = null,
        val total: BigDecimal = BigDecimal.ZERO,
        val orderType: Int = -1,
        val assessStatus: Int = -1
    ) : Serializable

    /**
     * Product must stay Serializable, because serializing a Body also serializes every item in its
     * goods list.
     */
    data class Product(
        val icon: String? = null,
        val name: String? = null,
        val num: Int = -1,
        val price: BigDecimal = BigDecimal.ZERO,
        val orderDetailType: Int = -1,
        val goodsSku: String? = null,
        val sendScore: String? = null,
        val orderDetailId: String? = null
    ) : Serializable
}
