// Stand-in for the shop backend's common, information, user, message, address, bank and assets paths.
package com.dalvorio.stubserver

import java.math.BigDecimal
import java.util.Base64

private val PHONE = Regex("1\\d{10}")
private val WITHDRAW_RATE = BigDecimal("0.01")

/** Checks code/codeKey against a stored captcha and returns the key (removed once the call succeeds). */
private fun ShopServer.captcha(q: Req): String {
    val key = q.str("codeKey", "captcha key")
    val code = q.str("code", "captcha")
    if (!code.equals(captchas[key] ?: fail("captcha expired, tap it to refresh"), ignoreCase = true)) fail("wrong captcha")
    return key
}

private fun ShopServer.useSms(mobile: String, type: Int, code: String) {
    if (sms["$mobile/$type"] != code) fail("wrong sms code")
    sms.remove("$mobile/$type")
}

private fun ShopServer.newPhone(q: Req, k: String): String {
    val phone = q.str(k, "phone")
    if (!PHONE.matches(phone)) fail("invalid phone number")
    if (userByPhone(phone) != null) fail("this phone is already registered")
    return phone
}

private fun ShopServer.newPassword(q: Req, k: String): String = q.str(k, "password").also { if (it.length < 6) fail("password needs at least 6 characters") }

internal fun ShopServer.defaultCard(u: User) = cards.filter { it.userId == u.id }.let { l -> l.firstOrNull { it.isDefault } ?: l.firstOrNull() }
internal fun ShopServer.bankOf(c: Card) = banks.first { it.id == c.bankId }

private fun ShopServer.ways(u: User): List<Map<String, Any>> {
    val l = mutableListOf<Map<String, Any>>()
    if (u.ali.isNotEmpty()) l += mapOf("type" to 2, "bank" to "Alipay (${u.ali})", "icon" to "alipay")
    defaultCard(u)?.let { l += mapOf("type" to 1, "bank" to "${bankOf(it).name} (${it.cardNo.takeLast(4)})", "icon" to bankOf(it).icon) }
    return l
}

private fun ShopServer.inDownline(u: User, id: Int): Boolean {
    var cur = users.firstOrNull { it.id == id }
    while (cur != null) {
        if (cur.id == u.id) return true
        cur = users.firstOrNull { it.id == cur!!.referrerId }
    }
    return false
}

private fun ShopServer.ledgerOf(u: User, kind: String) = ledgers.filter { it.userId == u.id && it.kind == kind }.reversed()

private fun signed(x: BigDecimal) = if (x.signum() > 0) "+${x.toPlainString()}" else x.toPlainString()

private fun ShopServer.fixDefaultAddress(u: User) {
    val mine = addresses.filter { it.userId == u.id }
    if (mine.none { it.isDefault }) mine.firstOrNull()?.isDefault = true
}

internal fun ShopServer.userRoutes(r: Routes) {
    // common
    r["GET verifyCode/base64"] = {
        val code = (1..4).map { random.nextInt(10) }.joinToString("")
        val key = newToken()
        captchas[key] = code
        lastCaptchaKey = key
        if (captchas.size > 500) captchas.remove(captchas.keys.first())
        mapOf("success" to true, "status" to 200, "imgCode" to Base64.getEncoder().encodeToString(captchaPng(code)), "key" to key)
    }
    r["POST common/smsCode"] = { q ->
        val mobile = q.str("mobile", "phone")
        val type = q.id("type")
        var key: String? = null
        when (type) {
            1 -> { key = captcha(q); if (!PHONE.matches(mobile)) fail("invalid phone number"); if (userByPhone(mobile) != null) fail("this phone is already registered") }
            2 -> { key = captcha(q); userByPhone(mobile) ?: fail("no account with this phone") }
            3 -> if (q.user.phone != mobile) fail("not your phone number")
            4 -> { if (q.user.phone != mobile) fail("not your phone number"); key = captcha(q) }
            else -> fail("unknown sms type")
        }
        key?.let { captchas.remove(it) }
        sms["$mobile/$type"] = (1..6).map { random.nextInt(10) }.joinToString("")
        null
    }
    r["GET common/area"] = { q ->
        val code = q.opt("code")?.takeIf { c -> regions.any { it.code == c } }
        regions.filter { it.parent == (if (q.opt("type") == "1") "" else code ?: "") }.map { mapOf("code" to it.code, "name" to it.name) }
    }
    r["GET common/getNewAppVersion"] = {
        mapOf("versionNo" to appVersion, "androidDownloadAddress" to "${baseUrl}download/app-v$appVersion.apk", "updateContent" to appUpdateContent)
    }
    r["GET common/initAboutUs"] = { "page/about" }
    r["GET information/getInformationList"] = { q -> q.page(news.reversed()).map { mapOf("id" to it.id, "title" to it.title, "content" to it.content, "time" to it.time) } }
    r["GET information/initInformation"] = { "page/information" }
    r["GET information/getCommercialList"] = { q -> q.page(commercial.reversed()).map { mapOf("id" to it.id, "title" to it.title, "content" to it.content, "time" to it.time) } }
    r["GET information/initCommercial"] = { "page/commercial" }

    // user
    r["POST user/login"] = { q ->
        val key = captcha(q)
        val u = userByPhone(q.str("account", "account")) ?: fail("wrong account or password")
        if (u.password != q.str("password", "password")) fail("wrong account or password")
        captchas.remove(key)
        val t = newToken()
        tokens[t] = u.id
        mapOf("token" to t, "alias" to u.uid, "account" to u.phone)
    }
    r["POST user/register"] = { q ->
        val phone = newPhone(q, "account")
        val pwd = newPassword(q, "password")
        val ref = q.str("refereeUid", "inviter").let { uid -> users.firstOrNull { it.uid == uid } } ?: fail("unknown inviter")
        useSms(phone, 1, q.str("code", "sms code"))
        users += User(nextId(), phone, pwd, ref.id, "User${phone.takeLast(4)}", now())
        null
    }
    r["POST user/logout"] = { q -> q.token?.let { tokens.remove(it) }; null }
    r["PUT user/forget"] = { q ->
        val u = userByPhone(q.str("account", "account")) ?: fail("no account with this phone")
        val pwd = newPassword(q, "password")
        useSms(u.phone, 2, q.str("code", "sms code"))
        u.password = pwd
        null
    }
    r["PUT user/changePwd"] = { q ->
        val u = q.user
        if (q.str("oldPass", "old password") != u.password) fail("wrong old password")
        u.password = newPassword(q, "newPass")
        null
    }
    r["GET user/info"] = { q ->
        val u = q.user
        mapOf("userId" to u.id, "phone" to u.phone, "ali" to u.ali, "checkMessage" to u.checkMessage, "levelName" to LEVELS[u.level],
            "nickName" to u.nickName, "uid" to u.uid, "isBank" to (if (defaultCard(u) == null) 0 else 1),
            "isPayPwd" to (if (u.payPwd == null) 0 else 1), "level" to u.level, "status" to u.realName, "trueName" to u.trueName,
            "goodsNum" to favs.count { it.userId == u.id })
    }
    r["PUT user/setCapitalPWD"] = { q ->
        val u = q.user
        val pwd = q.str("payPwd", "pay password")
        if (!Regex("\\d{6}").matches(pwd)) fail("the pay password is 6 digits")
        useSms(u.phone, 3, q.str("securityCode", "sms code"))
        u.payPwd = pwd
        null
    }
    r["PUT user/setAli"] = { q -> q.user.ali = q.str("account", "Alipay account"); null }
    r["PUT user/setIdentity"] = { q ->
        val u = q.user
        if (u.realName == 1 || u.realName == 2) fail("real-name check already submitted")
        val name = q.str("trueName", "name")
        val idNo = q.str("identity", "ID number")
        if (!Regex("\\d{17}[\\dXx]|\\d{15}").matches(idNo)) fail("invalid ID number")
        u.trueName = name; u.identity = idNo; u.realName = 1; u.checkMessage = ""
        null
    }
    r["PUT user/modifyPhone"] = { q ->
        val u = q.user
        val phone = newPhone(q, "newPhone")
        checkPayPwd(u, q.opt("payPwd"))
        useSms(u.phone, 4, q.str("newCode", "sms code"))
        u.phone = phone
        null
    }
    r["GET user/getUserCount"] = { q ->
        val u = q.user
        mapOf("balance" to u.balance, "integral" to u.integral, "goodsCount" to favs.count { it.userId == u.id }, "discountCount" to 0)
    }
    r["GET user/getRefer"] = { q -> "${baseUrl}page/register?uid=${q.user.uid}" }
    r["GET user/getMyTeam"] = { q ->
        val u = q.user
        val target = q.opt("userId")?.toIntOrNull() ?: u.id
        if (!inDownline(u, target)) fail("not in your team")
        users.filter { it.referrerId == target }.map {
            mapOf("account" to it.phone, "time" to it.time, "levelName" to LEVELS[it.level], "dataId" to it.id, "nickName" to it.nickName, "level" to it.level.toString())
        }
    }
    r["GET user/getRights"] = { q ->
        val u = q.user
        val team = users.filter { it.referrerId == u.id }
        mapOf("active" to team.count { it.level > 0 }, "notActive" to team.count { it.level == 0 }, "balance" to u.rights,
            "users" to team.map {
                mapOf("account" to it.phone, "levelContent" to LEVELS[it.level], "time" to it.time, "nickName" to it.nickName,
                    "status" to (if (it.level > 0) "1" else "0"), "uid" to it.uid)
            })
    }

    // message
    r["GET message/getMessageCount"] = { q -> messages.count { it.userId == q.user.id && it.read == 0 }.toString() }
    r["GET message/getMessageInfo"] = { q ->
        q.page(messages.filter { it.userId == q.user.id }.reversed()).map {
            mapOf("messageId" to it.id, "type" to it.type, "content" to it.content, "createTime" to it.time, "sourceId" to it.sourceId, "isRead" to it.read, "userId" to it.userId)
        }
    }
    r["POST message/markRead"] = { q ->
        val id = q.id("messageId")
        (messages.firstOrNull { it.id == id && it.userId == q.user.id } ?: fail("message not found")).read = 1
        null
    }

    // address
    r["GET address/list"] = { q ->
        addresses.filter { it.userId == q.user.id }.map {
            mapOf("id" to it.id, "name" to it.name, "phone" to it.phone, "area" to it.area, "address" to it.address, "isDefault" to (if (it.isDefault) 1 else 0),
                "proCode" to it.proCode, "cityCode" to it.cityCode, "areaCode" to it.areaCode)
        }
    }
    r["POST address/addOrUpdate"] = { q ->
        val u = q.user
        val a = q.opt("id")?.let { s -> addresses.firstOrNull { it.id.toString() == s && it.userId == u.id } ?: fail("address not found") }
            ?: Address(nextId(), u.id)
        val name = q.str("name", "receiver")
        val phone = q.str("phone", "phone")
        val area = q.str("area", "region")
        val detail = q.str("address", "address")
        a.name = name; a.phone = phone; a.area = area; a.address = detail
        a.proCode = q.opt("proCode") ?: ""; a.cityCode = q.opt("cityCode") ?: ""; a.areaCode = q.opt("areaCode") ?: ""
        if (a !in addresses) addresses += a
        if (q.opt("isDefault") == "1") addresses.filter { it.userId == u.id }.forEach { it.isDefault = it === a } else a.isDefault = false
        fixDefaultAddress(u)
        null
    }
    r["POST address/del"] = { q ->
        val id = q.id("dataId")
        if (!addresses.removeAll { it.id == id && it.userId == q.user.id }) fail("address not found")
        fixDefaultAddress(q.user)
        null
    }

    // bank
    r["GET bank/getSysBank"] = { banks.map { mapOf("bankId" to it.id, "bankname" to it.name, "icon" to it.icon) } }
    r["POST bank/add"] = { q ->
        val u = q.user
        val owner = q.str("openname", "account holder")
        val bank = q.id("bankId").let { id -> banks.firstOrNull { it.id == id } } ?: fail("unknown bank")
        val branch = q.str("openingname", "branch")
        val no = q.str("cardno", "card number").replace(" ", "")
        if (!Regex("\\d{8,19}").matches(no)) fail("invalid card number")
        if (cards.any { it.userId == u.id && it.cardNo == no }) fail("this card is already bound")
        val c = Card(nextId(), u.id, bank.id, owner, branch, no)
        cards += c
        if (q.opt("isDefault") == "1" || cards.count { it.userId == u.id } == 1) cards.filter { it.userId == u.id }.forEach { it.isDefault = it === c }
        null
    }
    r["GET bank/list"] = { q ->
        cards.filter { it.userId == q.user.id }.map {
            mapOf("bankId" to it.id.toString(), "bankname" to bankOf(it).name, "openname" to it.openName, "bankcardno" to it.cardNo,
                "isDefault" to (if (it.isDefault) "1" else "0"), "icon" to bankOf(it).icon)
        }
    }
    r["POST bank/del"] = { q ->
        val u = q.user
        val id = q.id("cardId")
        if (!cards.removeAll { it.id == id && it.userId == u.id }) fail("card not found")
        cards.filter { it.userId == u.id }.let { l -> if (l.none { it.isDefault }) l.firstOrNull()?.isDefault = true }
        null
    }
    r["PUT bank/default"] = { q ->
        val u = q.user
        val id = q.id("cardId")
        if (cards.none { it.id == id && it.userId == u.id }) fail("card not found")
        cards.filter { it.userId == u.id }.forEach { it.isDefault = it.id == id }
        null
    }

    // assets
    r["GET assets/getReceviceWay"] = { q -> ways(q.user) }
    r["GET assets/getWithdrawConfig"] = { WITHDRAW_RATE.toPlainString() }
    r["POST assets/withdraw"] = { q ->
        val u = q.user
        val amount = q.num("amount").m()
        if (amount.signum() <= 0) fail("invalid amount")
        val type = q.opt("type")?.toIntOrNull() ?: fail("please choose a withdrawal account")
        val way = ways(u).firstOrNull { it["type"] == type } ?: fail("unknown withdrawal account")
        checkPayPwd(u, q.opt("pwd"))
        if (amount > u.balance) fail("insufficient balance")
        val w = Withdrawal(nextId(), u.id, amount, (amount * WITHDRAW_RATE).m(), way["bank"].toString())
        withdrawals[w.id] = w
        addLedger(u, "balance", 12, "Withdrawal", amount.negate(), w.id)
        null
    }
    r["GET assets/withdraw/details"] = { q ->
        q.page(withdrawals.values.filter { it.userId == q.user.id }.reversed()).map {
            mapOf("time" to it.time, "status" to it.status, "amount" to it.amount, "poundage" to it.fee.toPlainString(), "reason" to it.reason)
        }
    }
    r["GET assets/balance"] = { q -> q.user.balance.toPlainString() }
    r["POST pay/recharge"] = { q ->
        val u = q.user
        val amount = q.num("amount").m()
        if (amount.signum() <= 0) fail("invalid amount")
        val way = q.id("way")
        if (way != 2 && way != 3) fail("unknown payment way")
        payData(newTrade(u, null, amount, BigDecimal.ZERO, way), way)
    }
    r["GET assets/getAssetsDetail"] = { q ->
        q.page(ledgerOf(q.user, "balance")).map { l ->
            val w = l.withdrawalId?.let { withdrawals[it] }
            mapOf("typeContent" to l.text, "time" to l.time, "amount" to l.amount, "type" to l.type,
                "withdrawStatus" to w?.status, "withdrawPoundage" to w?.fee?.toPlainString(), "withdrawReason" to w?.reason)
        }
    }
    r["GET assets/integralBalance"] = { q -> q.user.integral.toPlainString() }
    r["GET assets/integralDetails"] = { q -> q.page(ledgerOf(q.user, "integral")).map { mapOf("typeContent" to it.text, "time" to it.time, "integral" to signed(it.amount)) } }
    r["GET assets/myCoin"] = { q ->
        mapOf("amount" to q.user.coin.toPlainString(),
            "details" to ledgerOf(q.user, "coin").take(5).map { mapOf("remark" to it.text, "time" to it.time, "amount" to signed(it.amount)) })
    }
    r["GET assets/coinDetails"] = { q -> q.page(ledgerOf(q.user, "coin")).map { mapOf("remark" to it.text, "time" to it.time, "amount" to signed(it.amount)) } }
    r["GET assets/profit"] = { q -> ledgerOf(q.user, "profit").map { mapOf("typeContent" to it.text, "time" to it.time, "amount" to it.amount, "type" to it.type) } }
}
