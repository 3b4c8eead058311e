// Stand-in for the shop backend's order, payment, send-order, after-sale, review and upload paths.
package com.dalvorio.stubserver

import java.math.BigDecimal

private const val MERCHANT_NAME = "Dalvorio Shop Returns"
private const val MERCHANT_PHONE = "400-800-1234"
private const val MERCHANT_ADDRESS = "Warehouse 3, 88 Logistics Road, Pudong, Shanghai"
private val TEAM_REWARD = BigDecimal("0.10")

internal fun ShopServer.newTrade(u: User, orderId: Int?, amount: BigDecimal, balancePart: BigDecimal, way: Int): Trade {
    val t = Trade("T${nextId()}${1000 + random.nextInt(9000)}", u.id, orderId, amount.m(), balancePart.m(), way)
    trades[t.no] = t
    return t
}

/** The strings the app hands to the Alipay / WeChat SDKs; [way] 2 or 3 gives only that one, null both. */
internal fun ShopServer.payData(t: Trade, way: Int?): Map<String, Any?> = mapOf(
    "aliStr" to (if (way == 3) null else "app_id=stub&method=alipay.trade.app.pay&out_trade_no=${t.no}&total_amount=${t.amount.toPlainString()}"),
    "wxStr" to (if (way == 2) null else mapOf("appId" to "wxstub", "mchId" to "stub", "prepayId" to t.no, "noticeStr" to newToken().take(16),
        "timeStamp" to (System.currentTimeMillis() / 1000).toString(), "packages" to "Sign=WXPay", "sign" to Integer.toHexString(t.no.hashCode()).uppercase()))
)

internal fun ShopServer.confirmTrade(no: String, way: Int): Boolean {
    val t = trades[no]?.takeIf { !it.paid } ?: return false
    val u = users.first { it.id == t.userId }
    if (t.orderId == null) {
        addLedger(u, "balance", 1, "Recharge", t.amount)
        t.paid = true
        return true
    }
    val o = orders[t.orderId]!!
    if (o.status != 0) return false
    if (t.balancePart.signum() > 0) {
        if (u.balance < t.balancePart) return false
        addLedger(u, "balance", 2, "Order payment ${o.no}", t.balancePart.negate())
        o.balancePaid = t.balancePart
    }
    val w = if (way == 2 || way == 3) way else if (t.way == 2) 2 else 3
    markPaid(o, if (t.balancePart.signum() > 0) "0" else w.toString())
    t.paid = true
    return true
}

private fun ShopServer.markPaid(o: Order, payWay: String) {
    o.status = 1
    o.payWay = payWay
    o.lines.forEach { l -> goods[l.goodsId]?.let { it.sales += l.num } }
    if (o.type != 1) return
    val u = users.first { it.id == o.userId }
    u.level = maxOf(u.level, o.lines.maxOf { goods[it.goodsId]!!.level })
    users.firstOrNull { it.id == u.referrerId }?.let { addLedger(it, "profit", 1, "Team reward for order ${o.no}", (o.total * TEAM_REWARD).m()) }
}

private fun ShopServer.refund(o: Order, amount: BigDecimal) {
    val back = amount.min(o.balancePaid - o.refunded)
    if (back.signum() <= 0) return
    o.refunded += back
    addLedger(users.first { it.id == o.userId }, "balance", 3, "Refund ${o.no}", back)
}

internal fun ShopServer.approveAfter(dataId: Int): Boolean {
    val a = afterSales[dataId]?.takeIf { !it.closed && it.status == 1 } ?: return false
    val o = orders[a.orderId]!!
    if (a.type == 2) {
        a.status = 6
        return true
    }
    a.status = 2
    refund(o, a.amount)
    o.status = 4
    message(a.userId, 3, "The refund of order ${o.no} succeeded", a.id)
    return true
}

internal fun ShopServer.rejectAfter(dataId: Int, reason: String): Boolean {
    val a = afterSales[dataId]?.takeIf { !it.closed && (it.status == 1 || it.status == 7) } ?: return false
    a.status = if (a.type == 1) 3 else 5
    a.refusal = reason
    orders[a.orderId]!!.status = a.prevStatus
    return true
}

internal fun ShopServer.receiveReturn(dataId: Int): Boolean {
    val a = afterSales[dataId]?.takeIf { !it.closed && it.type == 2 && it.status == 7 } ?: return false
    val o = orders[a.orderId]!!
    a.status = 4
    refund(o, a.amount)
    o.lines.filter { it.id in a.lineIds }.forEach { it.returned = true }
    o.status = if (o.lines.all { it.returned }) 4 else a.prevStatus
    message(a.userId, 5, "The return for order ${o.no} succeeded", a.id)
    return true
}

private fun ShopServer.newOrder(u: User, type: Int, isMall: Int, lines: List<Line>, a: Address, sendWay: Int, agentId: Int?): Order {
    lines.forEach { skuFor(goods[it.goodsId]!!, it.attrs, it.num) }
    val ol = lines.map { l ->
        val g = goods[l.goodsId]!!
        val s = g.sku(l.attrs)!!
        s.stock -= l.num
        OrderLine(nextId(), g.id, g.name, s.attr, s.price, l.num, g.sendIntegral * l.num)
    }
    val sum = ol.fold(BigDecimal.ZERO) { acc, l -> acc + l.price * BigDecimal(l.num) }
    val total = if (type == 4) sum else sum.m()
    val id = nextId()
    val o = Order(id, "SO${now().take(10).replace("-", "")}$id", u.id, type, ol, total, freight(isMall, total, a), a.name, a.phone,
        "${a.area} ${a.address}", sendWay, agentId, BigDecimal(ol.sumOf { it.sendScore }), BigDecimal(lines.sumOf { goods[it.goodsId]!!.sendCoin * it.num }))
    orders[id] = o
    message(u.id, 1, "Your order ${o.no} has been placed", id)
    return o
}

private fun ShopServer.myOrder(q: Req, u: User): Order = orders[q.id("orderId")]?.takeIf { it.userId == u.id } ?: fail("order not found")
private fun agentSees(o: Order, u: User) = o.agentId == u.id && (o.status > 0 || (o.status == 0 && o.isPay == 1))
private fun ShopServer.agentOrder(q: Req, u: User): Order = orders[q.id("orderId")]?.takeIf { agentSees(it, u) } ?: fail("order not found")
private fun ShopServer.myAfter(q: Req, u: User): AfterSale = afterSales[q.id("dataId")]?.takeIf { it.userId == u.id && !it.closed } ?: fail("after-sale not found")

private fun ShopServer.lineMap(l: OrderLine) = mapOf("icon" to img("goods-${l.goodsId}"), "name" to l.name, "num" to l.num, "price" to l.price,
    "goodsSku" to l.attrs, "orderDetailId" to l.id, "orderDetailType" to 1, "sendScore" to l.sendScore.toString(), "attrs" to (if (l.attrs.isEmpty()) listOf() else l.attrs.split(",")))

private fun ShopServer.orderMap(o: Order): MutableMap<String, Any?> {
    val agent = users.firstOrNull { it.id == o.agentId }
    val card = agent?.let { defaultCard(it) }
    val gift = listOfNotNull(if (o.sendScore.signum() > 0) "${o.sendScore} integral" else null, if (o.sendCoin.signum() > 0) "${o.sendCoin} coins" else null)
    return mutableMapOf("orderId" to o.id, "orderNo" to o.no, "status" to o.status, "orderType" to o.type, "isOnline" to o.isOnline, "isPay" to o.isPay,
        "total" to o.total, "feight" to o.feight, "assessStatus" to o.assessStatus, "goods" to o.lines.map { lineMap(it) },
        "ali" to (agent?.ali ?: ""), "bank" to (card?.let { bankOf(it).name } ?: ""), "cardNo" to (card?.cardNo ?: ""), "openName" to (card?.openName ?: ""),
        "payCode" to (agent?.let { img("paycode-${it.id}") } ?: ""), "reason" to o.reason, "address" to o.address, "name" to o.name, "phone" to o.phone,
        "kdName" to o.kdName, "kdOrderNo" to o.kdOrderNo, "payWay" to o.payWay, "sendWay" to o.sendWay, "time" to o.time,
        "sendScore" to o.sendScore, "sendCoin" to o.sendCoin, "sendRemark" to (if (gift.isEmpty()) "" else "Gift on receipt: " + gift.joinToString(", ")))
}

private fun ShopServer.waitingLines(u: User) = orders.values.filter { it.userId == u.id && it.status == 100 }
    .flatMap { o -> o.lines.filter { it.assessId == null && !it.returned } }

private fun ShopServer.assessRow(l: OrderLine, a: Assess?): Map<String, Any?> {
    val g = goods[l.goodsId]!!
    return mapOf("goodsName" to g.name, "goodsIcon" to img("goods-${g.id}"), "attrs" to l.attrs, "orderDetailId" to l.id, "dataId" to a?.id,
        "goodsId" to g.id, "content" to a?.content, "createTime" to a?.time, "face" to img("avatar-${l.id}"),
        "nickName" to users.firstOrNull { it.id == a?.userId }?.nickName, "attrsName" to g.specs.joinToString(",") { it.first })
}

private fun ShopServer.lineOf(id: Int) = orders.values.asSequence().flatMap { it.lines.asSequence() }.firstOrNull { it.id == id }

internal fun ShopServer.orderRoutes(r: Routes) {
    r["POST order/mallOrderCreate"] = { q ->
        val u = q.user
        val s = settleOf(q, u)
        if (s.isMall == 1) fail("member products are ordered through order/create")
        val o = newOrder(u, if (s.isMall == 3) 4 else 2, s.isMall, settleLines(q, s), addressOf(q, u), 1, null)
        if (s.fromType == 2) carts.removeAll { it.id in s.cartIds }
        settles.remove(s.id)
        mapOf("id" to o.id, "amount" to (if (o.type == 4) o.total else (o.total + o.feight).m()))
    }
    r["POST order/create"] = { q ->
        val u = q.user
        val s = settleOf(q, u)
        if (s.isMall != 1) fail("only member products are ordered here")
        val agent = users.firstOrNull { it.id == u.referrerId && it.level >= 2 }
        val o = newOrder(u, 1, 1, s.lines, addressOf(q, u), if (q.opt("sendWay") == "2") 2 else 1, agent?.id)
        settles.remove(s.id)
        val m = mutableMapOf<String, Any?>("id" to o.id, "amount" to o.total, "isOnline" to o.isOnline)
        if (agent == null) m += payData(newTrade(u, o.id, o.total, BigDecimal.ZERO, 0), null)
        else orderMap(o).let { om -> m += mapOf("aliAccount" to om["ali"], "bank" to om["bank"], "cardNo" to om["cardNo"], "name" to om["openName"], "payCode" to om["payCode"]) }
        m
    }
    r["POST pay/mallOrderPay"] = { q ->
        val u = q.user
        val o = myOrder(q, u)
        if (o.status != 0) fail("this order cannot be paid")
        if (o.isOnline == 0) fail("this order is paid offline")
        val way = q.id("way")
        val other = q.opt("otherWay")?.toIntOrNull()
        val due = if (o.type == 4) o.total else (o.total + o.feight).m()
        when {
            way == 5 && other == null -> {
                checkPayPwd(u, q.opt("pwd"))
                if (o.type == 4) {
                    if (u.integral < due) fail("insufficient integral")
                    addLedger(u, "integral", 2, "Exchange ${o.no}", due.negate())
                    markPaid(o, "4")
                } else {
                    if (u.balance < due) fail("insufficient balance")
                    addLedger(u, "balance", 2, "Order payment ${o.no}", due.negate())
                    o.balancePaid = due
                    markPaid(o, "5")
                }
                mapOf<String, Any?>()
            }
            o.type == 4 -> fail("integral goods are paid with integral")
            way == 5 && (other == 2 || other == 3) -> {
                checkPayPwd(u, q.opt("pwd"))
                val part = u.balance
                if (part.signum() <= 0 || part >= due) fail("combination payment is for a balance below the total")
                payData(newTrade(u, o.id, due - part, part, other), other)
            }
            way == 2 || way == 3 -> payData(newTrade(u, o.id, due, BigDecimal.ZERO, way), way)
            else -> fail("unknown payment way")
        }
    }
    r["GET order/orderPay"] = { q ->
        val u = q.user
        val o = myOrder(q, u)
        if (o.type != 1 || o.isOnline != 1 || o.status != 0) fail("this order cannot be paid online")
        payData(newTrade(u, o.id, o.total, BigDecimal.ZERO, 0), null)
    }
    r["POST order/userPay"] = { q ->
        val o = myOrder(q, q.user)
        if (o.type != 1 || o.isOnline != 0 || o.status != 0 || o.isPay == 1) fail("this order cannot be marked paid")
        o.isPay = 1
        o.reason = ""
        null
    }
    r["GET order/getMyOrders"] = { q ->
        val type = q.opt("orderType")?.toIntOrNull()
        val status = q.opt("status")?.toIntOrNull()
        q.page(orders.values.filter { it.userId == q.user.id && (type == null || it.type == type) && (status == null || it.status == status) }.reversed())
            .map { orderMap(it) }
    }
    r["GET order/detail"] = { q -> orderMap(myOrder(q, q.user)) }
    r["POST order/cancelOrder"] = { q ->
        val o = myOrder(q, q.user)
        if (o.status != 0 || o.isPay == 1) fail("this order cannot be cancelled")
        o.status = -1
        o.lines.forEach { l -> goods[l.goodsId]!!.sku(l.attrs)?.let { it.stock += l.num } }
        message(o.userId, -1, "Your order ${o.no} was cancelled", o.id)
        null
    }
    r["POST order/confirmReceipt"] = { q ->
        val u = q.user
        val o = myOrder(q, u)
        if (o.status != 2) fail("this order has not been shipped")
        checkPayPwd(u, q.opt("payPwd"))
        o.status = 100
        if (o.sendScore.signum() > 0) addLedger(u, "integral", 3, "Gift for order ${o.no}", o.sendScore)
        if (o.sendCoin.signum() > 0) addLedger(u, "coin", 3, "Gift for order ${o.no}", o.sendCoin)
        null
    }
    r["GET order/getOrderCount"] = { q ->
        val mine = orders.values.filter { it.userId == q.user.id }
        mapOf("unpaidCount" to mine.count { it.status == 0 }, "waitCount" to mine.count { it.status == 1 }, "sendCount" to mine.count { it.status == 2 },
            "waitEvaluationCount" to mine.count { it.status == 100 && it.assessStatus == 0 },
            "afterSaleCount" to afterSales.values.count { it.userId == q.user.id && it.open })
    }

    // orders this user collects money for and may ship (member orders of the user's team)
    r["GET order/getOrders"] = { q ->
        val u = q.user
        val tab = q.opt("status")
        q.page(orders.values.filter {
            agentSees(it, u) && when (tab) { "1" -> it.status <= 1; "2" -> it.status == 2 || it.status == 100; else -> true }
        }.reversed()).map { o -> orderMap(o).filterKeys { it in listOf("orderId", "orderNo", "status", "total", "goods", "isOnline", "isPay", "orderType", "assessStatus") } }
    }
    r["GET order/sendOrderDetail"] = { q ->
        val o = agentOrder(q, q.user)
        orderMap(o).also { it["payWay"] = o.payWay.toIntOrNull() ?: -1 }
    }
    r["POST order/confirmPay"] = { q ->
        val o = agentOrder(q, q.user)
        if (o.status != 0 || o.isPay != 1) fail("no payment to confirm")
        markPaid(o, "1")
        null
    }
    r["POST order/refuPay"] = { q ->
        val o = agentOrder(q, q.user)
        if (o.status != 0 || o.isPay != 1) fail("no payment to refuse")
        o.reason = q.str("reason", "reason")
        o.isPay = 2
        null
    }
    r["POST order/send"] = { q ->
        val o = agentOrder(q, q.user)
        if (o.status != 1 || o.sendWay != 2) fail("this order is not yours to ship")
        val name = q.str("name", "logistics company")
        o.kdOrderNo = q.str("orderNo", "tracking number")
        o.kdName = name
        o.status = 2
        null
    }
    r["GET order/getStatic"] = { logistics.map { mapOf("name" to it) } }

    // after-sale
    r["GET customer/getApplyReason"] = { q -> (reasons[q.opt("type")?.toIntOrNull() ?: 1] ?: fail("unknown type")).mapIndexed { i, s -> mapOf("id" to i + 1, "content" to s) } }
    r["POST order/drawBack"] = { q ->
        val u = q.user
        val o = myOrder(q, u)
        if (o.status != 1 || o.type != 2) fail("this order cannot be refunded")
        val a = AfterSale(nextId(), u.id, o.id, 1, o.lines.map { it.id }, (o.total + o.feight).m(), q.str("reason", "reason"), q.opt("remark") ?: "", q.opt("imgs") ?: "", o.status)
        afterSales[a.id] = a
        o.status = 3
        message(u.id, 2, "Refund requested for order ${o.no}", a.id)
        null
    }
    r["POST order/applyBackGoods"] = { q ->
        val u = q.user
        val lineId = q.id("orderDetailId")
        val o = orders.values.firstOrNull { it.userId == u.id && it.lines.any { l -> l.id == lineId } } ?: fail("order item not found")
        val line = o.lines.first { it.id == lineId }
        if (o.type != 2 || (o.status != 2 && o.status != 100) || line.returned) fail("this item cannot be returned")
        val a = AfterSale(nextId(), u.id, o.id, 2, listOf(lineId), (line.price * BigDecimal(line.num)).m(), q.str("reason", "reason"), q.opt("remark") ?: "", q.opt("imgs") ?: "", o.status)
        afterSales[a.id] = a
        o.status = 3
        message(u.id, 4, "Return requested for order ${o.no}", a.id)
        null
    }
    r["GET customer/searchCustomer"] = { q ->
        q.page(afterSales.values.filter { it.userId == q.user.id && !it.closed }.reversed()).map { a ->
            val o = orders[a.orderId]!!
            mapOf("dataId" to a.id, "orderNo" to o.no, "type" to a.type, "status" to a.status, "goods" to o.lines.filter { it.id in a.lineIds }.map { lineMap(it) },
                "reason" to a.reason, "refusalReason" to a.refusal, "remark" to a.remark)
        }
    }
    r["GET customer/getDetail"] = { q ->
        val a = myAfter(q, q.user)
        val o = orders[a.orderId]!!
        mapOf("status" to a.status, "type" to a.type, "amount" to a.amount, "reason" to a.reason, "time" to a.time, "orderNo" to o.no, "orderId" to o.id,
            "orderDetailId" to (if (a.type == 2) a.lineIds[0].toString() else ""), "goods" to o.lines.filter { it.id in a.lineIds }.map { lineMap(it) },
            "merchantName" to MERCHANT_NAME, "merchantPhone" to MERCHANT_PHONE, "merchantAddress" to MERCHANT_ADDRESS,
            "refusalReason" to a.refusal, "payWay" to (o.payWay.toIntOrNull() ?: -1), "kdName" to a.kdName, "kdOrderNo" to a.kdOrderNo)
    }
    r["POST order/cancelBack"] = { q ->
        val a = myAfter(q, q.user)
        if (a.type != 1 || a.status != 1) fail("this refund cannot be cancelled")
        q.opt("detailId")?.let { if (it != a.orderId.toString()) fail("the refund does not belong to this order") }
        a.closed = true
        orders[a.orderId]!!.status = a.prevStatus
        null
    }
    r["POST order/cancelBackGoods"] = { q ->
        val a = myAfter(q, q.user)
        if (a.type != 2 || a.status != 1) fail("this return cannot be cancelled")
        q.opt("detailId")?.let { if (it != a.lineIds[0].toString()) fail("the return does not belong to this item") }
        a.closed = true
        orders[a.orderId]!!.status = a.prevStatus
        null
    }
    r["PUT customer/setKdMessage"] = { q ->
        val a = myAfter(q, q.user)
        if (a.status != 6) fail("the return is not waiting for goods")
        val name = q.str("kdName", "logistics company")
        a.kdOrderNo = q.str("kdOrderNo", "tracking number")
        a.kdName = name
        a.status = 7
        null
    }

    // reviews
    r["GET assess/getAssessCenterNum"] = { q -> mapOf("waitCount" to waitingLines(q.user).size, "alreadyCount" to assesses.count { it.userId == q.user.id }) }
    r["GET assess/getAssessList"] = { q ->
        if (q.opt("type") == "1") assesses.filter { it.userId == q.user.id }.reversed().mapNotNull { a -> lineOf(a.lineId)?.let { assessRow(it, a) } }
        else waitingLines(q.user).map { assessRow(it, null) }
    }
    r["POST assess/saveBusinessAssessInfo"] = { q ->
        val u = q.user
        val lineId = q.id("orderDetailId")
        val line = waitingLines(u).firstOrNull { it.id == lineId } ?: fail("nothing to review for this item")
        val score = q.opt("score")?.toIntOrNull()?.takeIf { it in 0..5 } ?: fail("invalid score")
        val a = Assess(nextId(), line.goodsId, u.id, line.id, score, q.str("content", "review"), q.opt("imgs")?.split(";")?.filter { it.isNotBlank() } ?: listOf(), line.attrs)
        assesses += a
        line.assessId = a.id
        a.id.toString()
    }
    r["GET assess/getAssessDetail"] = { q ->
        val a = assesses.firstOrNull { it.id == q.id("dataId") } ?: fail("review not found")
        val g = goods[a.goodsId]!!
        mapOf("nickName" to users.firstOrNull { it.id == a.userId }?.nickName, "face" to img("avatar-${a.userId}"), "score" to a.score.toFloat(),
            "createTime" to a.time, "content" to a.content, "goodsName" to g.name, "attrs" to a.attrs, "goodsIcon" to img("goods-${g.id}"),
            "imgs" to a.imgs.map { url(it) }, "goodsId" to g.id, "orderDetailId" to a.lineId, "attrsName" to g.specs.joinToString(",") { it.first })
    }

    // upload
    r["POST common/uploadIdentity"] = { q ->
        val parts = multipart(q)
        val token = q.token ?: parts.firstOrNull { it.first == "cookie" }?.let { String(it.second).trim().removePrefix("v_zwsk=") }
        userOf(token) ?: fail("login status error", 403)
        val files = parts.filter { it.first == "files" && it.second.isNotEmpty() }
        if (files.isEmpty()) fail("no image uploaded")
        files.map { f -> "${nextId()}.jpg".let { k -> uploads[k] = f.second; "${baseUrl}upload/$k" } }
    }
}
