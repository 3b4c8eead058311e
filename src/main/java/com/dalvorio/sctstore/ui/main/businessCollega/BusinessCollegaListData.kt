/*
 * Response model for the list request: the BaseResponse fields plus a list of Body rows, each
 * holding nullable strings and Serializable.
 */
package com.dalvorio.sctstore.ui.main.businessCollega

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class BusinessCollegaListData(
        val data: List<BusinessCollegaListData.Body> = mutableListOf()
) : BaseResponse() {

    data class Body(
            val content: String? = null,
            val id: String? = null,
            val title: String? = null,
            val time: String? = null
    ) : Serializable
}
