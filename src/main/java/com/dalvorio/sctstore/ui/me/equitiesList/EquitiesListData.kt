/*
 * Models the rights-list response: an optional body with three amount totals and a list of users
 * whose string fields may all be null.
 */
package com.dalvorio.sctstore.ui.me.equitiesList

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class EquitiesListData(
        val data: Body? = null
) : BaseResponse() {
    /**
     * In Kotlin construction, the amounts default to zero and users to an empty list.
     */
    data class Body(
            val active: BigDecimal = BigDecimal.ZERO,
            val balance: BigDecimal = BigDecimal.ZERO,
            val notActive: BigDecimal = BigDecimal.ZERO,
            val users: MutableList<User> = mutableListOf()
    ) : Serializable

    data class User(
            val account: String? = null,
            val nickName: String? = null,
            val status: String? = null,
            val time: String? = null,
            val uid: String? = null,
            val levelContent: String? = null
    ) : Serializable
}
