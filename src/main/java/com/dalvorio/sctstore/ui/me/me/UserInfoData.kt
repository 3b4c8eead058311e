/*
 * Models the user info response: a BaseResponse whose nullable data field holds a Body of profile
 * and account fields.
 */
package com.dalvorio.sctstore.ui.me.me

import com.dalvorio.sctstore.network.BaseResponse

import java.io.Serializable

/**
 * 个人中心--信息
 */
data class UserInfoData(


    val data: Body? = null
) : BaseResponse() {

    /**
     * Implementing Serializable lets a Body be put into an Intent or Bundle; the Int fields
     * default to -1, so a value missing from the response can be told apart from 0.
     */
    data class Body(


            val userId: String? = null,    //用户id
            val phone: String? = null, //电话
            val ali: String? = null,//支付宝
            val checkMessage: String? = null,//审核状态文字
            val levelName: String? = null,  //等级名字
            val nickName: String? = null,  //昵称
            val trueName: String? = null,   //姓名
            val uid: String? = null,   //uid
            val goodsNum: Int = -1,   //商品数量
            val isBank: Int = -1,    //是否绑定银行卡
            val isPayPwd: Int = -1,    //是否设置支付密码
            val level: Int = -1,  //等级
            val status: Int = -1  //状态


    ) : Serializable

}
