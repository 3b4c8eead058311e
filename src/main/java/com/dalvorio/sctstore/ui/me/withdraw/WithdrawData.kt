/*
 * Server reply listing the withdrawal ways, which defaults to an empty list; the activity shows
 * type 2 with a fixed label.
 */
package com.dalvorio.sctstore.ui.me.withdraw

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class WithdrawData(
        val data: List<Body> = ArrayList()
) : BaseResponse() {

    data class Body(
            val bank: String? = null,
            val icon: String? = null,
            val type: Int = -1
    ) : Serializable

}
