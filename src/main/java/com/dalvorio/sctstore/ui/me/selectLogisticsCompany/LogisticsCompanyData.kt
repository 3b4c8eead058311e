/*
 * Holds the logistics-company list response, a BaseResponse carrying Body entries, each with an
 * optional name.
 */
package com.dalvorio.sctstore.ui.me.selectLogisticsCompany

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class LogisticsCompanyData(
        val data: MutableList<Body> = mutableListOf()
) : BaseResponse() {

    data class Body(
            /** 名称 */
            val name: String? = null
    ) : Serializable
}
