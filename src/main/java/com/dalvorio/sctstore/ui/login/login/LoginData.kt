/*
 * Login response: BaseResponse plus a Body holding account, token and push alias; LoginActivity
 * reads token and alias.
 */
package com.dalvorio.sctstore.ui.login.login

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class LoginData(
    val data: Body? = null
) : BaseResponse() {

    data class Body(
        val account: String? = null,
        val token: String? = null,
        val alias: String? = null
    ) : Serializable

}
