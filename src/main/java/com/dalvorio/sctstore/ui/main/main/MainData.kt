/*
 * Models a response payload: MainData extends BaseResponse and wraps an optional Body, which pairs
 * a top activity banner string with four lists of Serializable item types. Unset constructor
 * values default to null strings, empty lists, -1 ints or zero prices.
 */
package com.dalvorio.sctstore.ui.main.main

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable
import java.math.BigDecimal

/**
 * data defaults to null, so callers must null-check it before reading any list.
 */
data class MainData(
    val data : Body? = null
):BaseResponse()
{
    /*顶部活动栏，轮播图，发现更多，优选活动，热卖推荐*/
    data class Body(
        val activityBanner : String? = null , //顶部活动
        val bannerList : List<BodyBanner> = mutableListOf() ,   //轮播图
        val activityList : List<BodyFind> = mutableListOf() ,  //发现更多
        val hotGoodsList : List<BodyHot> = mutableListOf() , //热卖推荐
        val saleGoodsList : List<BodySpecial> = mutableListOf()  //优选活动
    ): Serializable
    /**
     * sort defaults to -1 when not given, and location is a String here but an Int in BodyFind.
     */
    data class BodyBanner(
        val goodsId : String? = null ,
        val img : String? = null ,
        val location : String? = null ,
        val sort : Int = -1 ,
        val title : String? = null ,
        val type : String? = null ,
        val url : String? = null
    ): Serializable
    data class BodyFind(
        val id : String? = null ,
        val name : String? = null ,
        val pic : String? = null ,
        val location : Int = -1
    ): Serializable
    /**
     * price defaults to BigDecimal.ZERO, so an unset price reads as zero rather than null; BodyHot
     * below has the same fields.
     */
    data class BodySpecial(
        val icon :String? = null ,
        val id :String? = null ,
        val name :String? = null ,
        val price : BigDecimal = BigDecimal.ZERO,
        val sku :String? = null
    ): Serializable
    data class BodyHot(
        val icon : String? = null ,
        val id : String? = null ,
        val name : String? = null ,
        val price : BigDecimal = BigDecimal.ZERO,
        val sku : String? = null
    ): Serializable
}
