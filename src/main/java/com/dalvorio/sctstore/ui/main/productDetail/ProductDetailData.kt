/*
 * Describes a product detail response as a BaseResponse with an optional data payload holding
 * product info, reviews, images, prices and variant lists; most fields default to empty strings,
 * empty lists or zero.
 */
package com.dalvorio.sctstore.ui.main.productDetail

import com.dalvorio.sctstore.network.BaseResponse
import com.dalvorio.sctstore.ui.main.allEvaluate.EvaluateProductListBodyData
import java.io.Serializable
import java.math.BigDecimal

data class ProductDetailData(
	val data: Data? = null
) : BaseResponse() {
	/**
	 * Only attr and mark are var, so only they can change after construction; merchantId defaults
	 * to -1, not zero.
	 */
	data class Data(
		val id: String? = null,
		val assess: List<EvaluateProductListBodyData> = arrayListOf(),
		var attr: String? = "",
		val barCode: String? = "",
		val descImgs: List<String> = arrayListOf(),
		val imgs: List<String> = arrayListOf(),
		val descPic: List<String> = arrayListOf(),
		val detailPic: List<String> = arrayListOf(),
		val name: String? = "",
		val rate: String? = "",
		var mark: Boolean = false,
		val sellPrice: BigDecimal = BigDecimal.ZERO,
		val price: BigDecimal = BigDecimal.ZERO,
		val skuAttrs: List<SkuAttr> = arrayListOf(),
		val skus: List<Sku> = arrayListOf(),
		val stock: String? = "",
		val title: String? = "",
		val total: Int = 0,
		val merchantId: Int = -1
	) : Serializable

	/**
	 * Each entry ties one attr string to its own sellPrice, barCode and stock.
	 */
	data class SkuAttr(
		val attr: String? = "",
		val sellPrice: BigDecimal = BigDecimal.ZERO,
		val barCode: String? = "",
		val stock: String? = ""
	) : Serializable

	/**
	 * Pairs attrName with its attrValue options; selectValue is mutable and starts empty.
	 */
	data class Sku(
		val attrName: String? = "",
		val attrValue: List<String> = arrayListOf(),
		var selectValue: String? = ""
	) : Serializable
}
