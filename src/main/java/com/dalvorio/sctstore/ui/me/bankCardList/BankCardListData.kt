/*
 * Models the bank card list response as a BaseResponse whose data holds card entries with nullable
 * strings and a mutable isSelect flag; entries are Serializable so each can be passed whole.
 */
package com.dalvorio.sctstore.ui.me.bankCardList

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable

data class BankCardListData(val data: MutableList<Body> = ArrayList()) : BaseResponse() {
    data class Body(val bankcardno: String? = null,
                    val bankname: String? = null,
                    val icon: String? = null,
                    val isDefault: String? = null,
                    val openname: String? = null,
                    var isSelect: Boolean = false,
                    val bankId: String? = null
    ) : Serializable

}
