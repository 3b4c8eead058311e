/*
 * One review entry of the list response; list fields default to empty, and Serializable lets it go
 * into a Bundle.
 */
package com.dalvorio.sctstore.ui.main.allEvaluate

import java.io.Serializable

data class EvaluateProductListBodyData(
    val face: String? = null,
    val nick: String? = null,
    val time: String? = null,
    val imgs: MutableList<String> = mutableListOf(),
    val score: Float = 0f,
    val content: String? = null,
    val dataID: String? = null,
    val sku: MutableList<String> = mutableListOf()
) : Serializable
