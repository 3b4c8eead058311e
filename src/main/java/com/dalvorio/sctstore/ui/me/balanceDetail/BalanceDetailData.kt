/*
 * Models the balance-detail response as a list of entries, each with a time, type, amount and
 * optional withdrawal fee, reason and status, all defaulting when absent.
 */
package com.dalvorio.sctstore.ui.me.balanceDetail

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable
import java.math.BigDecimal

data class BalanceDetailData (
    val data: List<Body> = ArrayList()
): BaseResponse() {
    /**
     * Serializable, so an entry can be put into a Bundle or Intent extra.
     */
    data class Body (
        // 明细发生的时间
        val time: String? = null,
        // 描述（根据type拿到相应描述）
        val typeContent: String? = null,
        // 类型
        val type: Int = -1,
        // 当时type账户变化的金额
        val amount: BigDecimal = BigDecimal.ZERO,
        // 提现手续费
        val withdrawPoundage: String? = null,
        // 提现原因
        val withdrawReason: String? = null,
        // 提现状态
        val withdrawStatus: String? = null
    ): Serializable
}
