/*
 * Models the refund-detail response: the body carries the refund's order identifiers, reason,
 * status, times, amount, merchant return contact and the list of returned products. Defaults of
 * -1, BigDecimal.ZERO and empty lists stand in for missing JSON fields, and Serializable lets both
 * nested types go through Java serialization.
 */
package com.dalvorio.sctstore.ui.me.refundDetail

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

/**
 * data stays null when the response carries no body, so readers must null-check it before use.
 */
data class RefundDetailData(val data: Body? = null) : BaseResponse() {
    data class Body(
        val orderNo: String? = null,
        val reason: String? = null,//退款原因
        val status: Int? = -1,
        val time: String? = null,//退款申请时间、或退款处理时间、或退款关闭时间
        val refusalReason: String? = null,//拒绝理由
        val goods: List<Product> = arrayListOf(),
        val type: Int = -1,
        val payWay: Int = -1,
        val amount: BigDecimal = BigDecimal.ZERO,//退款金额
        val orderDetailId: String? = null,
        val orderId: String? = null,
        val merchantAddress: String? = null,//退货地址
        val merchantName: String? = null,//商家姓名
        val merchantPhone: String? = null//收货人联系方式
    ) : Serializable

    /**
     * One returned product line; num defaults to -1 when absent, and attrs holds its attribute
     * labels.
     */
    data class Product(
        val icon: String? = null,
        val name: String? = null,
        val num: Int = -1,
        val price: BigDecimal = BigDecimal.ZERO,
        val attrs: List<String> = arrayListOf()
    ) : Serializable
}
