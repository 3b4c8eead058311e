/*
 * Models the bank list response, where each bank entry is Serializable so it can be passed as an
 * Intent extra.
 */
package com.dalvorio.sctstore.ui.me.selectBank

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class BankListData(
    val data: List<Body> = arrayListOf()
) : BaseResponse() {
    data class Body(
        val bankname: String? = null,
        val icon: String? = null,
        val bankId: Int = -1
    ) : Serializable
}
