/*
 * Models the order detail response. The outer class adds an optional Body to BaseResponse, and
 * Body describes one order: address, payment, shipping, totals and a list of Product lines. Every
 * field has a default of null, -1, zero or an empty list, so a value that is never set keeps that
 * sentinel. Body and Product implement Serializable, so they can go through Java serialization.
 */
package com.dalvorio.sctstore.ui.me.orderDetail

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

/**
 * data defaults to null, so callers must null-check it before reading any Body field. Int codes
 * such as status, isOnline and orderType default to -1, and BigDecimal amounts default to ZERO.
 */
data class OrderDetailData(
    val data: Body? = null
) : BaseResponse() {

    /*
    address	string	地址
    cardNo	string	卡号
    goods	array	商品信息
    isOnline	int	在线支付
    kdName	string	物流公司
    kdOrderNo	string	物流单号
    phone	string	电话号
    reason	string	原因
    total	BigDecimal	订单总额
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
        val payWay: String? = null,
        val phone: String? = null,
        val reason: String? = null,
        val sendWay: Int = -1,
        val status: Int = -1,
        val time: String? = null,
        val total: BigDecimal = BigDecimal.ZERO,
        val orderType: Int = -1,
        val assessStatus:Int = -1,
        val sendScore: BigDecimal = BigDecimal.ZERO,
        val sendCoin: BigDecimal = BigDecimal.ZERO,
        val sendRemark:String? = null

    ) : Serializable

    /**
     * One goods line inside Body.goods. num defaults to -1 rather than 0, so an unset quantity can
     * be told apart from a real zero.
     */
    data class Product(
        val icon: String? = null,
        val name: String? = null,
        val num: Int = -1,
        val price: BigDecimal = BigDecimal.ZERO,
        val orderDetailType: Int = -1,
        val goodsSku: String? = null,
        val orderDetailId: String? = null
    ) : Serializable

}
