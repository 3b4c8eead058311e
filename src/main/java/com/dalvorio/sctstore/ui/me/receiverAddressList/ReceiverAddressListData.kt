/*
 * Models the address list response as a list of Body entries. Each Body is Serializable so one
 * address can be passed on whole. Its isDefault is 1 for the default address and -1 otherwise, and
 * -1 is also its default value.
 */
package com.dalvorio.sctstore.ui.me.receiverAddressList

import com.dalvorio.sctstore.network.BaseResponse
import java.io.Serializable

data class ReceiverAddressListData(val data: List<Body> = arrayListOf()) : BaseResponse() {
    data class Body(
            //地址
            val address: String? = null,
            //区域
            val area: String? = null,
            //id
            val id: String? = null,
            //姓名
            val name: String? = null,
            //手机
            val phone: String? = null,
            //是否默认地址，1是，-1否
            val isDefault: Int = -1,
            //地址编码
            val proCode: String? = null,
            val cityCode: String? = null,
            val areaCode: String? = null) : Serializable
}
