/*
 * Holds the success flag, message and status shared by server replies; the defaults describe a
 * failed reply.
 */
package com.dalvorio.sctstore.network

import java.io.Serializable

open class BaseResponse(val success: Boolean = false,
                        val message: String? = null,
                        val status: Int = -1
) : Serializable
