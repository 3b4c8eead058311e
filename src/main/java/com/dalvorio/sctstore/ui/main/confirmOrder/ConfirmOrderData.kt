/*
 * Models a server response whose optional data body holds an order id and its amount, which
 * defaults to zero when absent.
 */
package com.dalvorio.sctstore.ui.main.confirmOrder

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class ConfirmOrderData(
    val data: Body? = null
) : BaseResponse() {

    data class Body(
        val id: String? = null,
        val amount: BigDecimal = BigDecimal.ZERO
    ) : Serializable
}
