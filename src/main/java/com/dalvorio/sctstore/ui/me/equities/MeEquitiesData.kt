/*
 * Holds a response whose data is a mutable list of serializable records, each with optional time
 * and type text, an integer type and an amount.
 */
package com.dalvorio.sctstore.ui.me.equities

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class MeEquitiesData(
        val data: MutableList<Body> = mutableListOf()
) : BaseResponse() {

    data class Body(
            val time: String? = null,
            val typeContent: String? = null,
            val type: Int = -1,
            val amount: BigDecimal = BigDecimal.ZERO
    ) : Serializable

}
