// Stand-in for the SctStore shop backend (api/sctmall/v1/... and verifyCode/base64, see shared/api.md):
// an HTTP server on 127.0.0.1 with its state in memory, one instance per run or test. What happens outside
// the app (reading the captcha or SMS, WeChat/Alipay confirming, merchant and operator actions) is offered
// as plain methods on this object, never over HTTP.
package com.dalvorio.stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

internal class ApiError(message: String, val status: Int = 400) : RuntimeException(message)
internal fun fail(message: String, status: Int = 400): Nothing = throw ApiError(message, status)
internal typealias Routes = HashMap<String, (Req) -> Any?>

/** One request: GET query and form body merged; the literal "null" counts as missing. */
internal class Req(private val server: ShopServer, private val p: Map<String, String>, val headers: Headers, val body: ByteArray) {
    fun opt(k: String): String? = p[k]?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
    fun str(k: String, label: String = k): String = opt(k) ?: fail("$label is required")
    fun id(k: String): Int = opt(k)?.toIntOrNull() ?: fail("$k is invalid")
    fun num(k: String): BigDecimal = opt(k)?.toBigDecimalOrNull() ?: fail("$k is invalid")
    val token: String? get() = opt("v_zwsk") ?: headers.getFirst("Cookie")?.split(";")?.map { it.trim() }
        ?.firstOrNull { it.startsWith("v_zwsk=") }?.removePrefix("v_zwsk=")?.takeIf { it.isNotEmpty() }
    val guest: User? get() = server.userOf(token)
    val user: User by lazy { guest ?: fail("login status error", 403) }
    fun <T> page(list: List<T>): List<T> {
        val no = opt("pageNo")?.toIntOrNull() ?: return list
        val size = opt("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 10
        return list.drop((no - 1).coerceAtLeast(0) * size).take(size)
    }
}

class ShopServer {
    companion object {
        const val SEED_PHONE = "13800000001"
        const val SEED_PASSWORD = "abc123456"
        const val SEED_PAY_PASSWORD = "123456"
        /** The seed user's referrer (level 3, with Alipay and a bank card): payee of the seed user's member orders. */
        const val REFERRER_PHONE = "13800000000"
        const val REFERRER_PASSWORD = "abc123456"
        const val REFERRER_PAY_PASSWORD = "654321"
        const val PREFIX = "api/sctmall/v1/"
    }

    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    var port = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    internal val lock = Any()
    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    internal val random = SecureRandom()
    private var seq = 1000
    internal fun nextId() = ++seq
    internal fun newToken(): String = (1..4).joinToString("") { java.lang.Long.toHexString(random.nextLong() and Long.MAX_VALUE) }

    internal val users = mutableListOf<User>()
    internal val tokens = HashMap<String, Int>()
    internal val captchas = LinkedHashMap<String, String>()
    internal var lastCaptchaKey: String? = null
    internal val sms = HashMap<String, String>()
    internal val cats = mutableListOf<Cat>()
    internal val regions = mutableListOf<Region>()
    internal val goods = LinkedHashMap<Int, Goods>()
    internal val activities = mutableListOf<Activity>()
    internal val banners = mutableListOf<Banner>()
    internal val news = mutableListOf<News>()
    internal val commercial = mutableListOf<News>()
    internal val banks = mutableListOf<Bank>()
    internal val logistics = mutableListOf<String>()
    internal val reasons = HashMap<Int, List<String>>()
    internal val ledgers = mutableListOf<Ledger>()
    internal val addresses = mutableListOf<Address>()
    internal val cards = mutableListOf<Card>()
    internal val favs = mutableListOf<Fav>()
    internal val carts = mutableListOf<CartRow>()
    internal val settles = HashMap<Int, Settle>()
    internal val orders = LinkedHashMap<Int, Order>()
    internal val afterSales = LinkedHashMap<Int, AfterSale>()
    internal val assesses = mutableListOf<Assess>()
    internal val messages = mutableListOf<Msg>()
    internal val withdrawals = LinkedHashMap<Int, Withdrawal>()
    internal val trades = LinkedHashMap<String, Trade>()
    internal val uploads = HashMap<String, ByteArray>()
    internal var appVersion = 3
    internal var appUpdateContent = "Bug fixes"
    private val images = HashMap<String, ByteArray>()
    private val routes = Routes()

    init {
        seed(); userRoutes(routes); shopRoutes(routes); orderRoutes(routes)
    }

    /** Binds 127.0.0.1:[port] (0 = a free port) and starts serving. */
    fun start(port: Int = 0): ShopServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val p = Executors.newCachedThreadPool { r -> Thread(r, "shop-server").apply { isDaemon = true } }
        s.executor = p
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        http = s; pool = p; this.port = s.address.port
        return this
    }

    fun stop() {
        http?.stop(0); pool?.shutdownNow(); http = null; pool = null
    }

    // region outside events (tests and runs call these; the app never can)

    /** The text of the captcha image issued under [key], as a person reading it would type it. */
    fun captchaCode(key: String): String? = synchronized(lock) { captchas[key] }

    /** The text of the most recently issued captcha that is still unused. */
    fun lastCaptchaCode(): String? = synchronized(lock) { lastCaptchaKey?.let { captchas[it] } }

    /** The SMS code last sent to [mobile] (for [type] 1 register, 2 find password, 3 pay password, 4 change phone; null = any type). */
    fun smsCode(mobile: String, type: Int? = null): String? = synchronized(lock) {
        if (type != null) sms["$mobile/$type"] else (1..4).mapNotNull { sms["$mobile/$it"] }.lastOrNull()
    }

    /** Trade numbers of WeChat/Alipay payments (orders and recharges) still waiting for confirmation, oldest first. */
    fun pendingTrades(): List<String> = synchronized(lock) { trades.values.filter { !it.paid }.map { it.no } }

    /** WeChat (way 3) or Alipay (way 2) confirms [tradeNo]; 0 = the way the app chose. Pays the order or credits the recharge. */
    fun confirmThirdPartyPayment(tradeNo: String, way: Int = 0): Boolean = synchronized(lock) { confirmTrade(tradeNo, way) }

    /** The merchant ships a paid order (status 1 -> 2). */
    fun shipOrder(orderId: Int, kdName: String? = null, kdOrderNo: String? = null): Boolean = synchronized(lock) {
        val o = orders[orderId] ?: return false
        if (o.status != 1) return false
        o.kdName = kdName ?: logistics[0]; o.kdOrderNo = kdOrderNo ?: "SF${1000000000L + o.id}"; o.status = 2
        true
    }

    /** The merchant approves an after-sale in status 1: a refund is paid back (-> 2), a return waits for the goods (-> 6). */
    fun approveAfterSale(dataId: Int): Boolean = synchronized(lock) { approveAfter(dataId) }

    /** The merchant rejects an after-sale in status 1 or 7 (refund -> 3, return -> 5); the order goes back to its status. */
    fun rejectAfterSale(dataId: Int, reason: String): Boolean = synchronized(lock) { rejectAfter(dataId, reason) }

    /** The merchant receives the returned goods of a return in status 7 and refunds it (-> 4). */
    fun receiveReturnGoods(dataId: Int): Boolean = synchronized(lock) { receiveReturn(dataId) }

    /** An operator pays out a withdrawal in status "0" (-> "1"). */
    fun approveWithdrawal(id: Int): Boolean = synchronized(lock) {
        val w = withdrawals[id]?.takeIf { it.status == "0" } ?: return false
        w.status = "1"; true
    }

    /** An operator refuses a withdrawal in status "0" (-> "-1"); the amount goes back to the balance. */
    fun rejectWithdrawal(id: Int, reason: String): Boolean = synchronized(lock) {
        val w = withdrawals[id]?.takeIf { it.status == "0" } ?: return false
        w.status = "-1"; w.reason = reason
        addLedger(users.first { it.id == w.userId }, "balance", 13, "Withdrawal returned", w.amount)
        true
    }

    /** An operator passes the real-name check under review (status 1 -> 2). */
    fun approveRealName(phone: String): Boolean = synchronized(lock) {
        val u = userByPhone(phone)?.takeIf { it.realName == 1 } ?: return false
        u.realName = 2; u.checkMessage = ""; true
    }

    /** An operator rejects the real-name check under review (status 1 -> 3) with [message]. */
    fun rejectRealName(phone: String, message: String): Boolean = synchronized(lock) {
        val u = userByPhone(phone)?.takeIf { it.realName == 1 } ?: return false
        u.realName = 3; u.checkMessage = message; true
    }

    /** Publishes a new app version (the app prompts when it is above its own, 3). */
    fun setAppVersion(versionNo: Int, updateContent: String = "New features") = synchronized(lock) {
        appVersion = versionNo; appUpdateContent = updateContent
    }

    /** An operator sets a user's level (0 member .. 3 director). */
    fun setUserLevel(phone: String, level: Int): Boolean = synchronized(lock) {
        val u = userByPhone(phone) ?: return false
        u.level = level.coerceIn(0, 3); true
    }

    /** The merchant changes a goods' price; every sku moves by the same amount. */
    fun setGoodsPrice(goodsId: Int, price: BigDecimal): Boolean = synchronized(lock) {
        val g = goods[goodsId] ?: return false
        val delta = price - g.price
        g.skus.forEach { it.price = (it.price + delta).let { p -> if (g.kind == 3) p else p.m() } }
        true
    }

    /** Ids of a user's orders, newest first, optionally of one status. */
    fun orderIds(phone: String = SEED_PHONE, status: Int? = null): List<Int> = synchronized(lock) {
        val u = userByPhone(phone) ?: return emptyList()
        orders.values.filter { it.userId == u.id && (status == null || it.status == status) }.map { it.id }.reversed()
    }

    /** Ids of a user's after-sales (not cancelled), newest first, optionally of one status. */
    fun afterSaleIds(phone: String = SEED_PHONE, status: Int? = null): List<Int> = synchronized(lock) {
        val u = userByPhone(phone) ?: return emptyList()
        afterSales.values.filter { it.userId == u.id && !it.closed && (status == null || it.status == status) }.map { it.id }.reversed()
    }

    /** Ids of a user's withdrawals, newest first, optionally of one status ("0", "1", "-1"). */
    fun withdrawalIds(phone: String = SEED_PHONE, status: String? = null): List<Int> = synchronized(lock) {
        val u = userByPhone(phone) ?: return emptyList()
        withdrawals.values.filter { it.userId == u.id && (status == null || it.status == status) }.map { it.id }.reversed()
    }

    // endregion

    // region shared helpers

    internal fun userOf(token: String?): User? = token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }
    internal fun userByPhone(phone: String): User? = users.firstOrNull { it.phone == phone }
    internal fun img(key: String) = "${baseUrl}img/$key.png"
    internal fun url(s: String) = if (s.startsWith("http")) s else baseUrl + s

    /** Changes one of a user's figures (balance, integral, coin, rights "profit") and logs the change. */
    internal fun addLedger(u: User, kind: String, type: Int, text: String, amount: BigDecimal, withdrawalId: Int? = null) {
        when (kind) {
            "balance" -> u.balance = (u.balance + amount).m()
            "integral" -> u.integral += amount
            "coin" -> u.coin += amount
            "profit" -> u.rights = (u.rights + amount).m()
        }
        ledgers += Ledger(nextId(), u.id, kind, type, text, amount, withdrawalId)
    }

    internal fun message(userId: Int, type: Int, content: String, sourceId: Int) {
        messages += Msg(nextId(), userId, type, content, sourceId)
    }

    internal fun checkPayPwd(u: User, pwd: String?) {
        if (u.payPwd == null) fail("please set a pay password first")
        if (pwd != u.payPwd) fail("wrong pay password")
    }

    // endregion

    // region HTTP

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val body = ex.requestBody.readBytes()
            val params = HashMap<String, String>()
            parseForm(ex.requestURI.rawQuery, params)
            if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
                parseForm(String(body, Charsets.UTF_8), params)
            }
            when {
                path.startsWith("img/") -> send(ex, 200, "image/png", synchronized(lock) { image(path.removePrefix("img/").removeSuffix(".png")) })
                path.startsWith("upload/") -> {
                    val b = synchronized(lock) { uploads[path.removePrefix("upload/")] }
                    if (b == null) send(ex, 404, "text/plain", "not found".toByteArray()) else send(ex, 200, "image/jpeg", b)
                }
                path.startsWith("page/") -> {
                    val html = synchronized(lock) { page(path.removePrefix("page/"), params) }
                    send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
                }
                // The download path returns a few bytes of text under the APK content type, so
                // there is nothing the app could install, unlike a real update package.
                path.startsWith("download/") -> send(ex, 200, "application/vnd.android.package-archive", "stub apk v$appVersion".toByteArray())
                else -> {
                    val key = "${ex.requestMethod} ${path.removePrefix(PREFIX)}"
                    val route = routes[key]
                    if (route == null) send(ex, 404, "text/plain", "no such path: $key".toByteArray())
                    else send(ex, 200, "application/json; charset=utf-8", synchronized(lock) { call(key, route, Req(this, params, ex.requestHeaders, body)) }.toByteArray())
                }
            }
        } catch (e: Exception) {
            try {
                send(ex, 500, "text/plain", e.toString().toByteArray())
            } catch (ignored: Exception) {
            }
        } finally {
            ex.close()
        }
    }

    private fun call(key: String, route: (Req) -> Any?, req: Req): String = try {
        val data = route(req)
        if (key == "GET verifyCode/base64") gson.toJson(data)
        else gson.toJson(mapOf("success" to true, "status" to 200, "message" to "ok", "data" to data))
    } catch (e: ApiError) {
        gson.toJson(mapOf("success" to false, "status" to e.status, "message" to e.message))
    } catch (e: RuntimeException) {
        gson.toJson(mapOf("success" to false, "status" to 500, "message" to e.toString()))
    }

    private fun parseForm(s: String?, into: MutableMap<String, String>) {
        if (s.isNullOrEmpty()) return
        for (pair in s.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            into[k] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    /** Multipart parts as (name, bytes). */
    internal fun multipart(req: Req): List<Pair<String, ByteArray>> {
        val boundary = req.headers.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return emptyList()
        val text = String(req.body, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val i = part.indexOf("\r\n\r\n")
            if (i < 0) return@mapNotNull null
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, i))?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substring(i + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    private fun page(name: String, p: Map<String, String>): String {
        val id = p["id"]?.toIntOrNull()
        val (title, text) = when (name) {
            "about" -> "About us" to "A small shop for daily goods (stand-in server)."
            "information" -> (news.firstOrNull { it.id == id } ?: News(0, "Not found", "", "")).let { it.title to it.content }
            "commercial" -> (commercial.firstOrNull { it.id == id } ?: News(0, "Not found", "", "")).let { it.title to it.content }
            "register" -> "Join the shop" to "Register with inviter uid ${p["uid"] ?: ""}."
            else -> (banners.firstOrNull { it.url == "page/$name" }?.title ?: "Page") to "Promotion page $name."
        }
        return "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>"
    }

    // endregion

    // region images

    /** A small plain PNG for [key], its colour taken from the key. */
    private fun image(key: String): ByteArray = images.getOrPut(key) {
        // Every picture is a 64x64 square of one colour picked from the key's hash, so goods,
        // banners and avatars show no real image content.
        val palette = intArrayOf(0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE)
        val c = palette[(key.hashCode() and Int.MAX_VALUE) % palette.size]
        png(64, 64) { _, _ -> c }
    }

    internal fun captchaPng(code: String): ByteArray {
        val font = arrayOf("111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111")
        val s = 5
        val w = 8 + code.length * 4 * s
        val h = 8 + 5 * s
        val noise = HashSet<Int>()
        repeat(60) { noise += random.nextInt(w * h) }
        return png(w, h) { x, y ->
            val cx = (x - 4) / s
            val cy = (y - 4) / s
            val ch = cx / 4
            val on = x >= 4 && y >= 4 && cy < 5 && ch < code.length && cx % 4 < 3 && font[code[ch] - '0'][cy * 3 + cx % 4] == '1'
            when {
                on -> 0x1A237E
                y * w + x in noise -> 0x9E9E9E
                else -> 0xF5F5F5
            }
        }
    }

    private fun png(w: Int, h: Int, px: (Int, Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z ->
            for (y in 0 until h) {
                z.write(0)
                for (x in 0 until w) px(x, y).let { z.write(it shr 16 and 255); z.write(it shr 8 and 255); z.write(it and 255) }
            }
        }
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            val t = type.toByteArray()
            d.writeInt(data.size); d.write(t); d.write(data)
            d.writeInt(CRC32().apply { update(t); update(data) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", raw.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // endregion
}
