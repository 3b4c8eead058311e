/*
 * Response model for the user's balance, coupon, footprint and points figures, carried in a
 * nullable body.
 */
package com.dalvorio.sctstore.ui.me.me

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class UserCountData(
    val data: Body? = null
): BaseResponse(){
    /**
     * Each figure defaults to zero when the constructor leaves it out.
     */
    data class Body(
        val balance: BigDecimal = 0.toBigDecimal(),   //余额
        val discountCount: BigDecimal = 0.toBigDecimal(),  //优惠券
        val goodsCount: BigDecimal = 0.toBigDecimal(), //足迹
        val integral: BigDecimal = 0.toBigDecimal()   //积分
    ): Serializable
}
