/*
 * Holds an order-list response: a list of Body entries on top of BaseResponse, each one order with
 * its buyer, payment, shipping, status and goods. Body and Product implement Serializable, so
 * their instances can be written with Java serialization.
 */
package com.dalvorio.sctstore.ui.me.order

import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailData
import java.io.Serializable
import java.math.BigDecimal

/**
 * data defaults to an empty list, so a MeOrderData built without it has no orders rather than
 * null.
 */
data class MeOrderData(
    val data: List<Body> = ArrayList()
) : BaseResponse() {
    /**
     * Each Int code defaults to -1 and each amount to BigDecimal.ZERO when omitted; goods holds
     * OrderDetailData.Product items, not the nested Product below.
     */
    data class Body(
        val address: String? = null, //收货地址
        val ali: String? = null, // 支付宝
        val bank: String? = null, //银行卡
        val cardNo: String? = null, //银行卡号
        val feight: BigDecimal = BigDecimal.ZERO, //运费
        val goods: List<OrderDetailData.Product> = ArrayList(),
        val isOnline: Int = -1, //是否线上发货
        val isPay: Int = -1, //是否支付
        val kdName: String? = null, //物流公司
        val kdOrderNo: String? = null, //物流单号
        val name: String? = null, //收货人
        val openName: String? = null, //开户行
        val orderId: String? = null, //订单id
        val orderNo: String? = null, //订单编号
        val payCode: String? = null, //支付码链接
        val payWay: String? = null, //支付方式
        val phone: String? = null, //电话
        val reason: String? = null, //退货理由
        val sendWay: Int = -1, //发货方式
        val status: Int = -1, //订单状态
        val time: String? = null, //创建时间
        val total: BigDecimal = BigDecimal.ZERO, // 订单总额
        val orderType:Int = -1,
        val assessStatus:Int = -1
    ) : Serializable

    /**
     * Defaults follow Body: num and the type codes are -1 and price is zero when not given.
     */
    data class Product(
        val icon: String? = null,
        val name: String? = null, //商品名称
        val num: Int = -1, //商品数量
        val price: BigDecimal = BigDecimal.ZERO, //商品价格
        val orderDetailType: Int = -1,
        val type:Int = -1
    ) : Serializable
}
