// Stand-in for the shop backend's database: the in-memory records of ShopServer and the small shop it
// starts with (catalogue, regions, banks, news, one user and that user's referrer).
package com.dalvorio.stubserver

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal fun BigDecimal.m(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
internal fun dec(s: String) = BigDecimal(s)
private val FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
internal fun now(daysAgo: Long = 0): String = LocalDateTime.now().minusDays(daysAgo).format(FMT)
internal val LEVELS = listOf("Member", "VIP", "Partner", "Director")

internal class User(val id: Int, var phone: String, var password: String, val referrerId: Int?, var nickName: String, val time: String) {
    val uid = (100000 + id).toString()
    var level = 0
    var payPwd: String? = null
    var realName = 0
    var trueName = ""
    var identity = ""
    var checkMessage = ""
    var ali = ""
    var balance: BigDecimal = BigDecimal.ZERO.m()
    var integral: BigDecimal = BigDecimal.ZERO
    var coin: BigDecimal = BigDecimal.ZERO
    var rights: BigDecimal = BigDecimal.ZERO.m()
}

/** kind: "balance", "integral", "coin" or "profit". */
internal class Ledger(val id: Int, val userId: Int, val kind: String, val type: Int, val text: String, val amount: BigDecimal, val withdrawalId: Int? = null) {
    val time = now()
}

internal class Sku(val attr: String, var price: BigDecimal, var stock: Int, val barCode: String)

/** kind: 1 = member product, 2 = normal goods, 3 = integral goods. cls = third-level class id. */
internal class Goods(
    val id: Int, val kind: Int, val name: String, val title: String, val cls: Int, val brand: Int, val origin: Int,
    val merchantId: Int, val specs: List<Pair<String, List<String>>>, val skus: List<Sku>, val sendIntegral: Int,
    val sendCoin: Int, val level: Int, val activities: List<Int>, val onSale: Boolean, var sales: Int
) {
    val price get() = skus[0].price
    val defaultAttr get() = skus[0].attr
    fun sku(attrs: String?): Sku? = if (attrs.isNullOrEmpty()) skus[0] else skus.firstOrNull { it.attr == attrs }
}

internal class Cat(val id: Int, val name: String, val parent: Int)
internal class Region(val code: String, val name: String, val parent: String)
internal class Activity(val id: Int, val name: String, val location: Int)
internal class Banner(val id: Int, val type: String, val title: String, val url: String, val goodsId: Int?)
internal class News(val id: Int, val title: String, val content: String, val time: String)
internal class Bank(val id: Int, val name: String, val icon: String)

internal class Address(val id: Int, val userId: Int) {
    var name = ""; var phone = ""; var area = ""; var address = ""
    var proCode = ""; var cityCode = ""; var areaCode = ""; var isDefault = false
}

internal class Card(val id: Int, val userId: Int, val bankId: Int, val openName: String, val branch: String, val cardNo: String) {
    var isDefault = false
}

internal class Fav(val userId: Int, val goodsId: Int, val priceThen: BigDecimal)
internal class CartRow(val id: Int, val userId: Int, val goodsId: Int, val type: Int, var num: Int, var addPrice: BigDecimal, val attrs: String)
internal class Line(val goodsId: Int, val attrs: String, val num: Int)
/** A settlement snapshot; isMall 1 member, 2 normal, 3 integral; fromType 1 buy now, 2 cart. */
internal class Settle(val id: Int, val userId: Int, val isMall: Int, val fromType: Int, val lines: List<Line>, val cartIds: List<Int>)

internal class OrderLine(val id: Int, val goodsId: Int, val name: String, val attrs: String, val price: BigDecimal, val num: Int, val sendScore: Int) {
    var assessId: Int? = null
    var returned = false
}

/** type 1 member, 2 normal, 4 integral. agentId set = offline member order paid to and maybe shipped by that user. */
internal class Order(
    val id: Int, val no: String, val userId: Int, val type: Int, val lines: List<OrderLine>, val total: BigDecimal,
    val feight: BigDecimal, val name: String, val phone: String, val address: String, val sendWay: Int, val agentId: Int?,
    val sendScore: BigDecimal, val sendCoin: BigDecimal
) {
    val time = now()
    var status = 0
    var isPay = 0
    var payWay = ""
    var kdName = ""
    var kdOrderNo = ""
    var reason = ""
    var balancePaid: BigDecimal = BigDecimal.ZERO.m()
    var refunded: BigDecimal = BigDecimal.ZERO.m()
    val isOnline get() = if (agentId == null) 1 else 0
    val assessStatus get() = if (status == 100 && lines.all { it.assessId != null || it.returned }) 1 else 0
}

/** type 1 refund, 2 return; status as in api.md. */
internal class AfterSale(
    val id: Int, val userId: Int, val orderId: Int, val type: Int, val lineIds: List<Int>, val amount: BigDecimal,
    val reason: String, val remark: String, val imgs: String, val prevStatus: Int
) {
    val time = now()
    var status = 1
    var refusal = ""
    var kdName = ""
    var kdOrderNo = ""
    var closed = false
    val open get() = !closed && status in listOf(1, 6, 7)
}

internal class Assess(val id: Int, val goodsId: Int, val userId: Int, val lineId: Int, val score: Int, val content: String, val imgs: List<String>, val attrs: String) {
    val time = now()
}

internal class Msg(val id: Int, val userId: Int, val type: Int, val content: String, val sourceId: Int) {
    val time = now()
    var read = 0
}

internal class Withdrawal(val id: Int, val userId: Int, val amount: BigDecimal, val fee: BigDecimal, val way: String) {
    val time = now()
    var status = "0"
    var reason = ""
}

/** A WeChat/Alipay payment waiting for its outside confirmation; orderId null = balance recharge. */
internal class Trade(val no: String, val userId: Int, val orderId: Int?, val amount: BigDecimal, val balancePart: BigDecimal, val way: Int) {
    var paid = false
}

internal fun ShopServer.seed() {
    listOf(Cat(1, "Food", 0), Cat(11, "Snacks", 1), Cat(111, "Nuts", 11), Cat(112, "Cookies", 11), Cat(12, "Drinks", 1),
        Cat(121, "Tea", 12), Cat(122, "Coffee", 12), Cat(2, "Home", 0), Cat(21, "Kitchen", 2), Cat(211, "Cookware", 21),
        Cat(22, "Bath", 2), Cat(221, "Towels", 22), Cat(90, "Brands", -1), Cat(91, "All brands", 90), Cat(901, "Acme", 91), Cat(902, "Brightway", 91)
    ).forEach { cats += it }
    listOf(
        Region("110000", "Beijing", ""), Region("110100", "Beijing City", "110000"), Region("110101", "Dongcheng", "110100"),
        Region("110105", "Chaoyang", "110100"), Region("310000", "Shanghai", ""), Region("310100", "Shanghai City", "310000"),
        Region("310101", "Huangpu", "310100"), Region("310115", "Pudong", "310100"), Region("440000", "Guangdong", ""),
        Region("440100", "Guangzhou", "440000"), Region("440103", "Liwan", "440100"), Region("440106", "Tianhe", "440100"),
        Region("440300", "Shenzhen", "440000"), Region("440304", "Futian", "440300"), Region("440305", "Nanshan", "440300"),
        Region("650000", "Xinjiang", ""), Region("650100", "Urumqi", "650000"), Region("650102", "Tianshan", "650100")
    ).forEach { regions += it }
    listOf(Activity(1, "New Arrivals", 1), Activity(2, "Daily Deals", 2), Activity(3, "Imported", 3), Activity(4, "Tea Time", 4)).forEach { activities += it }
    fun g(id: Int, kind: Int, name: String, cls: Int, brand: Int, origin: Int, merchant: Int, specs: List<Pair<String, List<String>>>,
          prices: List<String>, integral: Int = 0, coin: Int = 0, level: Int = 0, acts: List<Int> = listOf(), sale: Boolean = false, sales: Int = 0) {
        var combos = listOf("")
        for ((_, values) in specs) combos = combos.flatMap { c -> values.map { if (c.isEmpty()) it else "$c,$it" } }
        val skus = combos.mapIndexed { i, a -> Sku(a, dec(prices[minOf(i, prices.size - 1)]), 40 + 10 * i, "69%05d%05d".format(id, i)) }
        goods[id] = Goods(id, kind, name, "$name, carefully selected", cls, brand, origin, merchant, specs, skus, integral, coin, level, acts, sale, sales)
    }
    g(1, 2, "Roasted Almonds 500g", 111, 901, 2, 0, listOf("Flavor" to listOf("Salted", "Plain")), listOf("39.90"), 39, 1, acts = listOf(2), sale = true, sales = 120)
    g(2, 2, "Butter Cookies Tin", 112, 902, 3, 1, listOf("Size" to listOf("Small", "Large")), listOf("59.00", "99.00"), 59, 0, acts = listOf(3, 4), sales = 80)
    g(3, 2, "Green Tea 250g", 121, 901, 2, 0, listOf("Grade" to listOf("A", "AA")), listOf("88.00", "128.00"), 88, 2, acts = listOf(4), sale = true, sales = 60)
    g(4, 2, "Arabica Coffee Beans 1kg", 122, 902, 3, 1, listOf("Roast" to listOf("Medium", "Dark")), listOf("129.00"), 129, 0, acts = listOf(1, 3), sales = 45)
    g(5, 2, "Cast Iron Pan", 211, 901, 2, 0, listOf("Size" to listOf("24cm", "28cm"), "Color" to listOf("Black", "Red")),
        listOf("199.00", "209.00", "239.00", "249.00"), 199, 5, acts = listOf(1), sales = 30)
    g(6, 2, "Cotton Bath Towel", 221, 902, 3, 1, listOf("Color" to listOf("White", "Grey")), listOf("45.00"), 45, 0, acts = listOf(2), sale = true, sales = 150)
    g(7, 3, "Ceramic Mug", 211, 901, 2, 0, listOf("Color" to listOf("White", "Blue")), listOf("300"), sales = 20)
    g(8, 3, "Canvas Tote Bag", 221, 902, 2, 0, listOf("Color" to listOf("Natural", "Black")), listOf("500"), sales = 12)
    g(9, 1, "VIP Gift Box", 0, 0, 2, 0, listOf("Edition" to listOf("Standard")), listOf("399.00"), level = 1)
    g(10, 1, "Partner Pack", 0, 0, 2, 0, listOf("Edition" to listOf("Standard")), listOf("1999.00"), level = 2)
    g(11, 1, "Director Pack", 0, 0, 2, 0, listOf("Edition" to listOf("Standard")), listOf("9999.00"), level = 3)
    banners += Banner(1, "1", "Spring Sale", "page/promo", null)
    banners += Banner(2, "2", "Cast Iron Pan", "", 5)
    for (i in 1..12) news += News(i, "Shop news $i", "Announcement number $i from the shop.", now(13L - i))
    for (i in 1..3) commercial += News(100 + i, "Partner story $i", "How partner $i grew a team.", now(4L - i))
    listOf("ICBC" to "bank", "China Construction Bank" to "bank2", "Agricultural Bank" to "bank3", "Bank of China" to "bank4",
        "China Merchants Bank" to "bank5", "Bank of Communications" to "bank6").forEachIndexed { i, b -> banks += Bank(i + 1, b.first, b.second) }
    logistics += listOf("SF Express", "ZTO Express", "YTO Express", "EMS", "JD Logistics")
    reasons[1] = listOf("No longer needed", "Ordered by mistake", "Seller did not ship in time")
    reasons[2] = listOf("Item damaged", "Wrong item received", "Quality problem")

    val ref = User(nextId(), ShopServer.REFERRER_PHONE, ShopServer.REFERRER_PASSWORD, null, "Li Ming", now(90))
    ref.level = 3; ref.payPwd = ShopServer.REFERRER_PAY_PASSWORD; ref.ali = "liming@example.com"; ref.realName = 2; ref.trueName = "Li Ming"
    users += ref
    cards += Card(nextId(), ref.id, 1, "Li Ming", "Beijing Chaoyang Branch", "6222020000001234").apply { isDefault = true }
    addLedger(ref, "balance", 1, "Recharge", dec("1000.00"))
    val u = User(nextId(), ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD, ref.id, "Zhang Wei", now(30))
    u.level = 2; u.payPwd = ShopServer.SEED_PAY_PASSWORD
    users += u
    addLedger(u, "balance", 1, "Recharge", dec("500.00"))
    addLedger(u, "integral", 1, "Sign-up gift", dec("1000"))
    addLedger(u, "coin", 1, "Welcome coins", dec("20"))
    addresses += Address(nextId(), u.id).apply {
        name = "Zhang Wei"; phone = u.phone; area = "Beijing Beijing City Chaoyang"; address = "1 Jianguo Road"
        proCode = "110000"; cityCode = "110100"; areaCode = "110105"; isDefault = true
    }
    assesses += Assess(nextId(), 1, ref.id, 0, 5, "Fresh and crunchy.", listOf(), "Salted")
    assesses += Assess(nextId(), 1, ref.id, 0, 2, "Arrived a bit late.", listOf("img/review-1.png"), "Plain")
    assesses += Assess(nextId(), 3, ref.id, 0, 4, "Nice aroma.", listOf(), "A")
}
