/*
 * Models a response carrying one amount plus a list of timed, remarked entries; Body and BodyItem
 * are Serializable, and their fields default to null or an empty list.
 */
package com.dalvorio.sctstore.ui.me.meToken

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class MeTokenData(
    val data: Body? = null
): BaseResponse(){

    data class Body(
        val amount: String? = null,
        val details: List<BodyItem> = arrayListOf()
    ): Serializable

    data class BodyItem(
        val time: String? = null,
        val remark: String? = null,
        val amount: String? = null
    ): Serializable
}
