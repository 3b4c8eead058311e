/*
 * Models a three-level product classification response: top-level BodyItem entries hold
 * BodyItemChild subclasses, which hold BodyItemThird entries. Lists default to empty, so missing
 * levels read as empty rather than null. isSelect is the only mutable field and is set by the UI,
 * not the response.
 */
package com.dalvorio.sctstore.ui.main.productClassification

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable

data class ProductClassificationData(
    val data: Body? = null
) : BaseResponse() {

    data class Body(
            val adPath: String? = null,
            val classList: MutableList<BodyItem> = arrayListOf()
    ) : Serializable

    data class BodyItem(
        val classId: String? = null,
        var isSelect: Boolean = false,
        val name: String? = null,
        val subClass: MutableList<BodyItemChild> = arrayListOf()
    ) : Serializable

    data class BodyItemChild(
        val id: String? = null,
        val icon: String? = null,
        val name: String? = null,
        val thridClass: MutableList<BodyItemThird> = arrayListOf()
    ) : Serializable

    data class BodyItemThird(
            val id: String? = null,
            val icon: String? = null,
            val name: String? = null
    ) : Serializable
}
