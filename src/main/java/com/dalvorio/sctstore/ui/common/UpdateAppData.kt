/*
 * Response model that wraps an optional update body: download address, update text and an integer
 * version.
 */
package com.dalvorio.sctstore.ui.common

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable

data class UpdateAppData(val data: Body? = null) : BaseResponse() {

    /**
     * When the field is absent, versionNo defaults to -1.
     */
    data class Body(
        val androidDownloadAddress: String? = null,
        val updateContent: String? = null,
        val versionNo: Int = -1
    ) : Serializable
}
