/*
 * Models a payment response whose optional data body holds what is needed to pay an order: Alipay
 * and WeChat pay strings, bank transfer fields and the amount, which defaults to zero.
 */
package com.dalvorio.sctstore.ui.main.confirmOrder

import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.ui.common.WxPayInfo
import java.io.Serializable
import java.math.BigDecimal

data class ConfirmMemberOrderData(
    val data: Body? = null
) : BaseResponse() {

    data class Body(
        val aliAccount: String? = null,
        val aliStr: String? = null,
        val amount: BigDecimal = BigDecimal.ZERO,
        val bank: String? = null,
        val cardNo: String? = null,
        val id: String? = null,
        val name: String? = null,
        val payCode: String? = null,
        val isOnline: Int = -1,
        val wxStr: WxPayInfo? = null
    ) : Serializable
}
