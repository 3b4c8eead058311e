package com.dalvorio.sctstore.ui.common

import java.io.Serializable

/**
 * 微信支付Info
 */
data class WxPayInfo(
    val appId: String? = null,
    val mchId: String? = null,
    val noticeStr: String? = null,
    val packages: String? = null,
    val prepayId: String? = null,
    val sign: String? = null,
    val timeStamp: String? = null
) : Serializable
