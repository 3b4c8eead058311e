/*
 * Response model for the members-only product list: the list defaults to empty and each
 * serializable entry defaults to null text fields and a zero price.
 */
package com.dalvorio.sctstore.ui.main.membersOnlyProduct

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable
import java.math.BigDecimal

data class MembersOnlyListData(
        val data: MutableList<Body> = mutableListOf()
) : BaseResponse() {

    data class Body(
            val icon: String? = null,
            val id: String? = null,
            val name: String? = null,
            val price: BigDecimal = BigDecimal.ZERO
    ) : Serializable
}
