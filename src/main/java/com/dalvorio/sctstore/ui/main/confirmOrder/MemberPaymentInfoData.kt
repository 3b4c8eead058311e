/*
 * Models the member payment details response: a BaseResponse whose optional Body holds account,
 * bank, card number, name and pay code, all nullable.
 */
package com.dalvorio.sctstore.ui.main.confirmOrder

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class MemberPaymentInfoData(
    var data: Body? = null
) : BaseResponse() {
    data class Body(val aliAccount: String? = null,
                    val bank: String? = null,
                    val cardNo: String? = null,
                    val name: String? = null,
                    val payCode: String? = null) : Serializable
}
