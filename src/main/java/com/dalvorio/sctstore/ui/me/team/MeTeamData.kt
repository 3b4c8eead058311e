/*
 * Response model for the team request: a list of member rows plus the shared BaseResponse fields,
 * with every row field nullable and defaulting to null.
 */
package com.dalvorio.sctstore.ui.me.team

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class MeTeamData(
    val data: List<Body> = arrayListOf()
) : BaseResponse() {


    data class Body(
        val account: String? = null,
        val nickName: String? = null,
        val dataId: String? = null,
        val level: String? = null,
        val time: String? = null,
        val levelName: String? = null
    ) : Serializable
}
