/*
 * Process-wide singleton of paging defaults, shared-preferences names and keys, and mutable
 * session values such as the token, gift mode, update data, language and location. App.onCreate
 * copies a cached token into appToken at startup; every other var holds the default written here
 * until some code assigns it.
 */
package com.dalvorio.sctstore.constant

import com.dalvorio.sctstore.ui.common.UpdateAppData

object Constant {

    /**
     * baseadapter分页开始值
     */
    const val PAGE_START = 1

    /**
     * 分页每页大小
     */
    const val PAGE_SIZE = 10

    /**
     * appToken缓存名
     */
    const val APP_TOKEN_CACHE_NAME = "appTokenCacheName"

    /**
     * appToken键值
     */
    const val APP_TOKEN_KEY = "appToken"


    /**
     * appToken
     */
    var appToken =""

    /**
     * 极光通知缓存名
     */
    const val APP_NOTIFICATION_CACHE_NAME = "appNotificationCacheName"

    /**
     * 极光通知Key
     */
    const val APP_NOTIFICATION_KEY = "appNotification"

    /**
     * 商品搜索记录缓存Key
     */
    const val APP_SEARCH_PRODUCT_KEY = "appSearch"

    /**
     * 接收赠品的方式 0 不接收赠品 1 按照规则选
     */
    var sendWay = 1

    /**
     * 更新app的模型
     */
    var updateAppData: UpdateAppData? = null

    var level = -1

    /**
     * Defaults to the zh_CN locale tag until assigned.
     */
    var language = "zh_CN"

    /**
     * 定位城市
     */
    var locationCity =""

    /**
     * 实际使用城市
     */
    var useLocationCity =""

    /**
     * 定位城市经度
     */
    var locationLongitude ="0"
    /**
     * 定位城市纬度
     */
    var locationLatitude ="0"


}
