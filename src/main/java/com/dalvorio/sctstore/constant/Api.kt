/*
 * Holds the relative server paths the app requests, one compile-time string per endpoint, grouped
 * with region markers by feature area: common, user, home, members-only, discover, cart, orders,
 * mine, other and assets. Every path except GET_IMAGE_CODE shares the api/sctmall/v1/ prefix, and
 * none begins with a slash. When such a path is passed to a @Url parameter like those in
 * PostRequest, Retrofit resolves it against the base URL set in App, so that base must end in a
 * slash: against a base path of /a/, user/login becomes /a/user/login, but against /a it becomes
 * /user/login.
 */
package com.dalvorio.sctstore.constant

/**
 * Each member is a const val, so its string is copied into each call site at compile time, and a
 * changed path only takes effect in code recompiled against it. The object validates nothing; the
 * KDoc notes on parameters and return fields are the only record here of what each endpoint
 * expects. The region a constant sits in does not always match its path: CREAT_PRODUCT_ORDER sits
 * under cart but uses order/, and APPLY_REFUND and ADD_COLLECT sit under mine but use order/ and
 * goods/. GET_WITHDRAW_DETAIL is the WITHDRAW path plus /details.
 */
object Api {

    // region 公共

    /**
     * 获取图像验证码
     */
    const val GET_IMAGE_CODE = "verifyCode/base64"

    /**
     * 获取短信验证码
     */
    const val GET_SMS_CODE = "api/sctmall/v1/common/smsCode"

    /**
     * 多图片上传（实名认证）
     */
    const val UPLOAD_MULTI_IMAGE = "api/sctmall/v1/common/uploadIdentity"

    /**
     * 获取地区列表
     */
    const val GET_REGION_LIST = "api/sctmall/v1/common/area"

    /**
     * 获取app最新版本
     */
    const val UPDATE_APP = "api/sctmall/v1/common/getNewAppVersion"

    /**
     * 获取商家同仁详情的URL
     */
    const val GET_BUSINESS_COLLEGA_DETAIL_URL = "api/sctmall/v1/information/initCommercial"

    /**
     * 获取商家同仁列表
     */
    const val GET_BUSINESS_COLLEGA_LIST = "api/sctmall/v1/information/getCommercialList"

    /**
     * 获取资讯详情的URL
     */
    const val GET_INFORMATION_DETAIL_URL = "api/sctmall/v1/information/initInformation"

    /**
     * 获取资讯列表
     */
    const val GET_INFORMATION_LIST = "api/sctmall/v1/information/getInformationList"

    /**
     * 获取关于我们的URL
     */
    const val GET_ABOUT_US_URL = "api/sctmall/v1/common/initAboutUs"

    // endregion

    // region 用户

    /**
     * 登录
     */
    const val LOGIN = "api/sctmall/v1/user/login"

    /**
     * 注册
     */
    const val REGISTER = "api/sctmall/v1/user/register"

    /**
     * 注销
     */
    const val LOGOUT = "api/sctmall/v1/user/logout"

    /**
     * 找回登录密码
     */
    const val FIND_PASSWORD = "api/sctmall/v1/user/forget"

    /**
     * 修改登录密码
     */
    const val MODIFY_PASSWORD = "api/sctmall/v1/user/changePwd"

    /**
     * 根据token获取用户信息
     */
    const val GET_USER_INFO = "api/sctmall/v1/user/info"

    /**
     * 设置支付密码
     */
    const val MODIFY_PAY_PWD = "api/sctmall/v1/user/setCapitalPWD"

    /**
     * 设置支付宝账户
     */
    const val SET_ALI_PAY_ACCOUNT = "api/sctmall/v1/user/setAli"

    /**
     * 实名认证
     */
    const val REAL_NAME_CHECK=  "api/sctmall/v1/user/setIdentity"

    /**
     * 修改绑定手机号码
     */
    const val BINDING_PHONE = "api/sctmall/v1/user/modifyPhone"

    /**
     * 获取用户数量
     */
    const val GET_USER_COUNT = "api/sctmall/v1/user/getUserCount"

    /**
     * 获取我的消息数量
     */
    const val GET_MESSAGE_COUNT = "api/sctmall/v1/message/getMessageCount"

    /**
     * 获取我的消息列表
     */
    const val GET_MESSAGE_LIST = "api/sctmall/v1/message/getMessageInfo"

    /**
     * 标记消息为已读
     */
    const val MARK_MESSAGE_READ = "api/sctmall/v1/message/markRead"

    /**
     * 获取我的推荐
     */
    const val GET_RECOMMEND = "api/sctmall/v1/user/getRefer"

    /**
     * 获取我的团队
     */
    const val GET_ME_TEAM = "api/sctmall/v1/user/getMyTeam"

    /**
     * 获取我的权益
     */
    const val GET_EQUITIES_LIST = "api/sctmall/v1/user/getRights"

    // endregion

    // region 首页

    /**
     * 获取首页数据
     */
    const val GET_MAIN = "api/sctmall/v1/mallhome/getInfo"

    /**
     * 获取商品类型
     */
    const val GET_PRODUCT_CLASSIFICATION = "api/sctmall/v1/category/getGoodsClass"

    /**
     * 根据商品分类和名称搜索商品
     */
    const val GET_PRODUCT_LIST = "api/sctmall/v1/goods/getCommonGoods"

    /**
     * 获取商品详情
     */
    const val GET_PROECUT_DETAIL = "api/sctmall/v1/goods/getGoodsDetail"

    /**
     * 获取商品评价数量（该商品所有的评价）
     */
    const val GET_EVALUATE_PRODUCT_LIST_NUM = "api/sctmall/v1/goods/getAssessNum"

    /**
     * 查找商品的评价列表（根据商品id和评价等级查找评价）
     */
    const val GET_EVALUATE_PRODUCT_LIST = "api/sctmall/v1/goods/getGoodsAssess"

    // endregion

    // region 会员专享

    /**
     * 会员专享商品列表
     */
    const val GET_MEMBERS_ONLY_LIST = "api/sctmall/v1/product/list"

    /**
     * 会员商品专享详情
     */
    const val GET_MEMBER_PROECUT_DETAIL = "api/sctmall/v1/product/details"

    // endregion

    // region 发现

    /**
     * 获取首页某些活动区域商品
     */
    const val GET_FIND_PRODUCT_LIST = "api/sctmall/v1/goods/getActivityGoods"

    /**
     * 获取所有可使用购物金的商品
     */
    const val GET_INTEGRAL_PRODUCT_LIST = "api/sctmall/v1/goods/getRewardGoods"

    // endregion

    // region 购物车

    /**
     * 添加商品至购物车
     */
    const val ADD_CART = "api/sctmall/v1/cart/addCart"

    /**
     * 获取购物车商品列表
     */
    const val GET_CART_LIST = "api/sctmall/v1/cart/searchCart"

    /**
     * 更新购物车商品数量
     *
     * 传递购物车id和想要设置的数量
     */
    const val UPDATE_CART_NUM = "api/sctmall/v1/cart/updateCartNum"

    /**
     * 删除购物车商品
     *
     * 传递购物车ids(ids之间用,号隔开)
     */
    const val DELETE_CART = "api/sctmall/v1/cart/delCart"

    /**
     * 购物车商品结算（计算邮费）
     *
     * 参数：param{"skuId":"goodsIds,goodsIds","areaId":1（必须）}
     * 商品的skuid
     * 返回：Map对象
     * "freight":邮费
     * "cartInterms"：购物车商品类
     */
    const val CART_SETTLE = "api/sctmall/v1/cart/cartSettle"

    /**
     * 获取购物车商品总数
     */
    const val GET_CART_NUM = "api/sctmall/v1/cart/getCartCount"

    /**
     * 获取地区计算邮费方式
     *
     * 参数：param（必须）{"areaId":"1"}
     */
    const val GET_POSTAGE = "api/sctmall/v1/cart/getFreight"

    /**
     * 创建商品订单
     *
     * 商品id（skuid），数量，地址id（area_id），
     * 优惠券id,邮费（计算），支付方式，营业店id,配送方式（根据商品是否线上，若线上，0，不显示门店）
     */
    const val CREAT_PRODUCT_ORDER = "api/sctmall/v1/order/mallOrderCreate"

    /**
     * 购物车立即购买
     */
    const val BUY_NOW = "api/sctmall/v1/cart/buyNow"

    // endregion

    // region 订单

    /**
     * 获取我的订单列表
     */
    const val GET_ORDER_LIST = "api/sctmall/v1/order/getMyOrders"

    /**
     * 创建会员订单
     */
    const val CREAT_MEMBER_ORDER = "api/sctmall/v1/order/create"

    /**
     * 取消订单
     *
     */
    const val CANCEL_ORDER = "api/sctmall/v1/order/cancelOrder"

    /**
     * 支付订单
     *
     */
    const val PAY_ORDER = "api/sctmall/v1/pay/mallOrderPay"

    /**
     * 获取订单详情
     */
    const val GET_ORDER_DETAIL = "api/sctmall/v1/order/detail"

    /**
     * 支付会员订单
     *
     * 参数：tradePwd,orderNo(商城订单id)
     */
    const val PAY_MEMBER_ORDER = "api/sctmall/v1/order/orderPay"

    /**
     * 用户支付
     *
     * 参数:id(邮费订单id) tradePwd(交易密码)payCoin(支付金额)
     * id:订单id
     */
    const val CONFIRM_PAY = "api/sctmall/v1/order/userPay"


    // endregion

    // region 我的

    /**
     * 充值余额
     */
    const val RECHARGE_BALANCE = "api/sctmall/v1/pay/recharge"

    /**
     * 接收订单列表
     *
     * 接收地址信息的永久记录订单
     */
    const val GET_SEND_ORDER_LIST = "api/sctmall/v1/order/getOrders"

    /**
     * 获取接单详情
     *
     * 接收地址信息的永久记录订单
     */
    const val GET_SEND_ORDER_DETAIL = "api/sctmall/v1/order/sendOrderDetail"

    /**
     * 获取收货地址列表
     *
     */
    const val GET_RECEIVER_ADDRESS_LIST = "api/sctmall/v1/address/list"

    /**
     * 更新收货地址
     *
     * 若id则更新，否则添加
     */
    const val EDIT_RECEIVER_ADDRESS = "api/sctmall/v1/address/addOrUpdate"

    /**
     * 删除收货地址
     *
     * 传递地址id
     */
    const val DELETE_RECEIVER_ADDRESS = "api/sctmall/v1/address/del"

    /**
     * 获取快递公司信息
     */
    const val GET_LOGISTICS_COMPANY = "api/sctmall/v1/order/getStatic"

    /**
     * 订单发货
     */
    const val SEND_PRODUCT = "api/sctmall/v1/order/send"

    /**
     * 添加收藏
     *
     * 参数：param{商品id:"skuId"}
     */
    const val ADD_COLLECT = "api/sctmall/v1/goods/collection/add"

    /**
     * 获取收藏列表
     *
     * 返回通用商品和会员专享商品
     */
    const val GET_COLLECT_LIST = "api/sctmall/v1/goods/collection/getGoodsCollection"

    /**
     * 删除收藏
     *
     * 参数：collectionId(收藏记录id),
     */
    const val DELETE_COLLECT = "api/sctmall/v1/goods/collection/removeGoodsCollection"

    /**
     * 获取订单数量
     *
     * 返回订单个状态数量
     */
    const val GET_ORDER_NUM = "api/sctmall/v1/order/getOrderCount"

    /**
     * 获取退款原因列表
     */
    const val GET_APPLY_REFUND_REASON = "api/sctmall/v1/customer/getApplyReason"

    /**
     * 确认收货
     *
     * 参数：orderId(订单id),
     */
    const val GET_CONFIRM_RECEIVE = "api/sctmall/v1/order/confirmReceipt"

    /**
     * 申请退款
     */
    const val APPLY_REFUND = "api/sctmall/v1/order/drawBack"

    /**
     * 获取售后列表
     */
    const val GET_AFTER_SALE = "api/sctmall/v1/customer/searchCustomer"

    /**
     * 获取售后详情
     *
     * 参数：id(售后id)orderNo（订单编号）
     */
    const val GET_AFTER_SALE_DETAIL = "api/sctmall/v1/customer/getDetail"

    /**
     * 申请退货
     *
     * 参数：customerId（售后id,orders,logisticsCompany,logisticsDeliverNo,refundTotal）
     */
    const val APPLY_RETURN_SALES = "api/sctmall/v1/order/applyBackGoods"

    /**
     * 取消申请退款
     *
     * 参数：id(售后id)orderNo（订单编号）
     */
    const val CANCEL_APPLY_REFUND = "api/sctmall/v1/order/cancelBack"

    /**
     * 取消申请退货
     *
     * 参数：id(售后id)orderNo（订单编号）
     */
    const val CANCEL_APPLY_RETURN_SALES = "api/sctmall/v1/order/cancelBackGoods"

    /**
     * 设置物流异常
     *
     * 参数：id(售后id)orderNo(编号)
     */
    const val RECEIVE_ABNORMAL = "api/sctmall/v1/order/refuPay"

    /**
     * 设置发货信息
     *
     * 参数：id(售后id)orderNo(编号)logisticsCompany（物流公司代码）
     * logisticsDeliverNo（物流编号）buyerMessage（留言）
     */
    const val SET_LOGISTICS_MESSAGE = "api/sctmall/v1/customer/setKdMessage"

    /**
     * 确认上传凭证
     * 参数：id(收款id)orderNo
     */
    const val CONFIRM_RECEIVE_MONEY = "api/sctmall/v1/order/confirmPay"


    /**
     * 获取提现配置
     */
    const val GET_WITHDRAW_CONFIG = "api/sctmall/v1/assets/getWithdrawConfig"


    // endregion

    // region 其他

    /**
     * 评价商品
     */
    const val EVALUATE_PRODUCT = "api/sctmall/v1/assess/saveBusinessAssessInfo"

    /**
     * 获取评价中心数量
     */
    const val GET_EVALUATE_PRODUCT_CENTER_NUM = "api/sctmall/v1/assess/getAssessCenterNum"

    /**
     * 获取评价中心列表
     */
    const val GET_EVALUATE_PRODUCT_CENTER_LIST = "api/sctmall/v1/assess/getAssessList"

    /**
     * 获取评价详情
     */
    const val GET_EVALUATE_PRODUCT_DETAIL = "api/sctmall/v1/assess/getAssessDetail"

    /**
     * 提现至私募账户
     */
    const val WITHDRAW = "api/sctmall/v1/assets/withdraw"

    /**
     * 获取提现方式
     */
    const val GET_WITHDRAW_WAY = "api/sctmall/v1/assets/getReceviceWay"

    /**
     * 添加银行卡信息
     */
    const val ADD_BANK_CARD = "api/sctmall/v1/bank/add"

    /**
     * 获取常用系统银行列表
     */
    const val GET_SYSTEM_BANK = "api/sctmall/v1/bank/getSysBank"

    /**
     * 获取用户绑定银行卡列表
     */
    const val GET_BANK_CARD_LIST = "api/sctmall/v1/bank/list"

    /**
     * 删除银行卡
     */
    const val DEL_BANK_CARD = "api/sctmall/v1/bank/del"

    /**
     * 设置默认银行卡
     */
    const val SET_BANK_CARD_DEFAULT = "api/sctmall/v1/bank/default"

    /**
     * 获取私募账户提现记录
     */
    const val GET_WITHDRAW_DETAIL = "api/sctmall/v1/assets/withdraw/details"

    // endregion

    // region 资产

    /**
     * 获取我的余额
     */
    const val GET_ME_BALANCE = "api/sctmall/v1/assets/balance"

    /**
     * 获取我的私募账户
     */
    const val GET_ME_YIELD = "api/sctmall/v1/assets/profit"

    /**
     * 获取我的代币
     */
    const val GET_ME_TOKEN = "api/sctmall/v1/assets/myCoin"

    /**
     * 获取我的积分
     */
    const val GET_ME_INTEGRAL = "api/sctmall/v1/assets/integralBalance"

    /**
     * 获取代币明细
     */
    const val GET_TOKEN_DETAIL = "api/sctmall/v1/assets/coinDetails"

    /**
     * 获取积分明细
     */
    const val GET_INTEGRAL_DETAIL = "api/sctmall/v1/assets/integralDetails"

    /**
     * 获取余额明细
     */
    const val GET_BALANCE_DETAIL = "api/sctmall/v1/assets/getAssetsDetail"

    // endregion

}
