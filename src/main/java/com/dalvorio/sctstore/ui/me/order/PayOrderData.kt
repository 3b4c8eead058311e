/*
 * Response for payOrder, shaped like PayMemberOrderData. data wraps a Serializable Body of
 * nullable aliStr and wxStr.
 */
package com.dalvorio.sctstore.ui.me.order

import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.ui.common.WxPayInfo
import java.io.Serializable

data class PayOrderData(
    val data: Body? = null
): BaseResponse(){

    data class Body(
        val aliStr: String? = null,
        val wxStr: WxPayInfo? = null
    ): Serializable
}
