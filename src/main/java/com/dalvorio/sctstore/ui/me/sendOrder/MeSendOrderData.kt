/*
 * Models a list of orders returned inside a BaseResponse, where each order holds its flags, total
 * and product lines.
 */
package com.dalvorio.sctstore.ui.me.sendOrder

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class MeSendOrderData(
    val data: MutableList<Body> = mutableListOf()
) : BaseResponse() {
    /**
     * Int flags default to -1 and total to zero when not supplied; the class is Serializable, so
     * every nested type, including Product, must be Serializable too.
     */
    data class Body(
        val status: Int = -1,
        val orderId: String? = null,
        val orderNo: String? = null,
        val total: BigDecimal = BigDecimal.ZERO,
        val goods: MutableList<Product> = mutableListOf(),
        val isOnline: Int = -1,
        val isPay: Int = -1,
        val orderType: Int = -1,
        val assessStatus: Int = -1,
    ) : Serializable

    /**
     * One product line in an order; num and orderDetailType default to -1 when unset.
     */
    data class Product(
        val icon: String? = null,//图标
        val name: String? = null,//名字
        val num: Int = -1,//数量
        val price: BigDecimal = BigDecimal.ZERO,//价格
        val orderDetailType: Int = -1,
        val goodsSku: String? = null,//属性
        val sendScore: String? = null,//赠送积分
        val orderDetailId: String? = null ,//订单明细的id
    ) : Serializable

}
