/*
 * Response shape for the after-sale list: a list of records, each with order and after-sale ids,
 * status and type codes, reasons and remarks, plus the goods involved. The nested classes are
 * Serializable, so they can be written into a Bundle or Intent extra.
 */
package com.dalvorio.sctstore.ui.me.refund

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable
import java.math.BigDecimal

data class AfterSaleData(
        val `data`: List<Body> = arrayListOf()
) : BaseResponse() {

    /**
     * One after-sale record; status and type are numeric codes that the screen interprets.
     */
    data class Body(
            val orderNo: String? = null,  //订单编号
            val reason: String? = null,
            val status: Int? = -1,
            val dataId: String? = null,   //售后订单id
            val refusalReason: String? = null,
            val goods: List<Product> = arrayListOf(),
            val type: Int = -1,        //售后类型
            val remark: String? = null
    ) : Serializable

    /**
     * One item in a record, with its quantity, unit price and attribute labels.
     */
    data class Product(
            val icon: String? = null,      //商品图标
            val name: String? = null,
            val num: Int = -1,
            val price: BigDecimal = BigDecimal.ZERO,
            val attrs: List<String> = arrayListOf()
    ) : Serializable
}
