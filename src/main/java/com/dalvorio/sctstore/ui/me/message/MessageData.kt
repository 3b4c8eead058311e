/*
 * Models a response holding a list of messages, which is empty by default. Each Body keeps -1 as
 * the default for isRead and type, and null for its text fields.
 */
package com.dalvorio.sctstore.ui.me.message

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

data class MessageData(
    val data: List<Body> = arrayListOf()
): BaseResponse(){
    data class Body(
        val content: String? = null,
        val createTime: String? = null,
        val messageId: String? = null,
        val isRead: Int = -1,
        val sourceId: String? = null,
        val type: Int = -1,
        val userId: String? = null
    ): Serializable
}
