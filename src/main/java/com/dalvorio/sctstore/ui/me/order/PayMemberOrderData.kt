/*
 * Response for payMemberOrder. data wraps a Serializable Body whose aliStr and wxStr both default
 * to null.
 */
package com.dalvorio.sctstore.ui.me.order

import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.ui.common.WxPayInfo
import java.io.Serializable

data class PayMemberOrderData(
    val data: Body? = null
): BaseResponse(){

    data class Body(
        val aliStr: String? = null,
        val wxStr: WxPayInfo? = null
    ): Serializable
}
