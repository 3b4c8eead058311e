/*
 * Holds the parsed goods list response: a list of Body items, each with display fields, a
 * BigDecimal price and sku strings, plus what BaseResponse carries.
 */
package com.dalvorio.sctstore.ui.main.inlandProduct

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

data class ProductListData(
    val data: MutableList<Body> = arrayListOf()
): BaseResponse() {

    /**
     * Body implements Serializable, so a single item can be written into a Bundle or Intent extra.
     */
    data class Body(
        val icon: String? = null,
        val goodsId: String? = null,
        val name: String? = null,
        val num: Int = 0,
        val merchantId: Int = 0,
        val rate: String? = null,
        val price: BigDecimal = BigDecimal.ZERO,
        val sendIntegral: String? = null,
        val sku: MutableList<String> = arrayListOf()
    ): Serializable

}
