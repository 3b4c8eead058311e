/*
 * Response model for the area lookup: a list of code/name entries, empty by default, extending
 * BaseResponse.
 */
package com.dalvorio.sctstore.ui.me.createReceiverAddress

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable

data class CountryData(
    val data: MutableList<Body> = mutableListOf()
) : BaseResponse() {
    data class Body(
        val code: String? = null,
        val name: String? = null
    ) : Serializable
}
