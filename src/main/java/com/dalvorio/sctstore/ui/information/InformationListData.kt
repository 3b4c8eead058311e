/*
 * Response model for the information list request, extending BaseResponse with a list of entries
 * that defaults to empty.
 */
package com.dalvorio.sctstore.ui.information

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

/**
 * 最新咨询：数据层
 */
data class InformationListData(val data: List<Body> = ArrayList()) : BaseResponse() {
    /**
     * One entry whose fields are all nullable strings, so callers must handle null.
     */
    data class Body(
            val content: String? = null,
            val id: String? = null,
            val title: String? = null,
            val time: String? = null
    ) : Serializable
}
