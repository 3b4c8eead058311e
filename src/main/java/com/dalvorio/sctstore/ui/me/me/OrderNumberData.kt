/*
 * Response model for order counts per order state, carried in a nullable body alongside the shared
 * response fields.
 */
package com.dalvorio.sctstore.ui.me.me

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class OrderNumberData(val data: Body? = null): BaseResponse(){
    /**
     * Each count defaults to zero when the constructor leaves it out.
     */
    data class Body(
        val afterSaleCount: BigDecimal = 0.toBigDecimal(), //售后
        val sendCount: BigDecimal = 0.toBigDecimal(),      //待收货
        val unpaidCount: BigDecimal = 0.toBigDecimal(),    //待付款
        val waitCount: BigDecimal = 0.toBigDecimal(),      //待发货
        val waitEvaluationCount: BigDecimal = 0.toBigDecimal()  //待评论
    ): Serializable
}
