// Stand-in for the shop backend's home, category, goods, review, collection, cart and settlement paths.
package com.dalvorio.stubserver

import java.math.BigDecimal

private val FREE_FREIGHT = BigDecimal("99")

internal fun ShopServer.reviews(g: Goods) = assesses.filter { it.goodsId == g.id }
internal fun ShopServer.rate(g: Goods): String = reviews(g).let { l -> if (l.isEmpty()) "0" else (l.count { it.score >= 4 } * 100 / l.size).toString() }
private fun attrList(a: String) = if (a.isEmpty()) listOf() else a.split(",")

internal fun ShopServer.assessItem(a: Assess): Map<String, Any?> {
    val u = users.firstOrNull { it.id == a.userId }
    return mapOf("dataID" to a.id, "nick" to u?.nickName, "face" to img("avatar-${a.userId}"), "time" to a.time, "score" to a.score.toFloat(),
        "content" to a.content, "imgs" to a.imgs.map { url(it) }, "sku" to attrList(a.attrs))
}

private fun ShopServer.listItem(g: Goods) = mapOf("goodsId" to g.id, "name" to g.name, "icon" to img("goods-${g.id}"), "price" to g.price,
    "num" to reviews(g).size, "rate" to rate(g), "merchantId" to g.merchantId, "sku" to attrList(g.defaultAttr), "sendIntegral" to g.sendIntegral.toString())

private fun ShopServer.detail(g: Goods, u: User?): Map<String, Any?> {
    val imgs = (1..3).map { img("goods-${g.id}-$it") }
    val desc = (1..2).map { img("goods-${g.id}-d$it") }
    return mapOf("id" to g.id, "name" to g.name, "title" to g.title, "imgs" to imgs, "descImgs" to desc, "descPic" to imgs, "detailPic" to desc,
        "sellPrice" to g.price, "price" to g.price, "mark" to (u != null && favs.any { it.userId == u.id && it.goodsId == g.id }),
        "merchantId" to g.merchantId, "attr" to g.defaultAttr, "total" to reviews(g).size, "rate" to rate(g),
        "assess" to reviews(g).reversed().take(3).map { assessItem(it) },
        "skus" to g.specs.map { mapOf("attrName" to it.first, "attrValue" to it.second, "selectValue" to it.second[0]) },
        "skuAttrs" to g.skus.map { mapOf("attr" to it.attr, "sellPrice" to it.price, "stock" to it.stock.toString(), "barCode" to it.barCode) },
        "stock" to g.skus.sumOf { it.stock }.toString(), "barCode" to g.skus[0].barCode)
}

internal fun ShopServer.goodsOf(id: Int, vararg kinds: Int): Goods = goods[id]?.takeIf { it.kind in kinds } ?: fail("goods not found")

/** The sku of [attrs] with at least [num] in stock. */
internal fun skuFor(g: Goods, attrs: String?, num: Int): Sku {
    if (num < 1) fail("invalid quantity")
    val s = g.sku(attrs) ?: fail("unknown spec: $attrs")
    if (s.stock < num) fail("${g.name} is out of stock")
    return s
}

internal fun ShopServer.settleTotal(lines: List<Line>): BigDecimal =
    lines.fold(BigDecimal.ZERO) { acc, l -> acc + (goods[l.goodsId]!!.sku(l.attrs) ?: fail("unknown spec: ${l.attrs}")).price * BigDecimal(l.num) }

/** Normal goods: free from 99, else 8; remote regions (Xinjiang) add 12. Member and integral goods ship free. */
internal fun freight(isMall: Int, total: BigDecimal, a: Address?): BigDecimal {
    if (isMall != 2) return BigDecimal.ZERO.m()
    val base = if (total >= FREE_FREIGHT) BigDecimal.ZERO else BigDecimal("8")
    return (base + if (a?.proCode?.startsWith("65") == true) BigDecimal("12") else BigDecimal.ZERO).m()
}

internal fun ShopServer.addressOf(q: Req, u: User): Address {
    val id = q.opt("addressId")?.toIntOrNull() ?: fail("please choose a receiving address")
    return addresses.firstOrNull { it.id == id && it.userId == u.id } ?: fail("address not found")
}

internal fun ShopServer.settleOf(q: Req, u: User): Settle = settles[q.id("dataId")]?.takeIf { it.userId == u.id } ?: fail("settlement expired, please settle again")

/** Buy-now settlements take the quantity and spec the confirm screen sends back. */
internal fun settleLines(q: Req, s: Settle): List<Line> = if (s.fromType != 1) s.lines else {
    val l = s.lines[0]
    listOf(Line(l.goodsId, q.opt("sku") ?: l.attrs, q.opt("num")?.toIntOrNull() ?: l.num))
}

private fun ShopServer.settleBody(s: Settle, u: User): Map<String, Any?> {
    val a = addresses.firstOrNull { it.userId == u.id && it.isDefault }
    val total = settleTotal(s.lines)
    return mapOf("dataId" to s.id, "isMall" to s.isMall, "total" to total, "expressCharge" to freight(s.isMall, total, a),
        "goods" to s.lines.map { l -> goods[l.goodsId]!!.let { g -> mapOf("name" to g.name, "icon" to img("goods-${g.id}"), "price" to g.sku(l.attrs)!!.price, "num" to l.num, "attrs" to attrList(l.attrs)) } },
        "address" to a?.let { mapOf("id" to it.id, "name" to it.name, "phone" to it.phone, "area" to it.area, "address" to it.address, "isDefault" to true) })
}

internal fun ShopServer.shopRoutes(r: Routes) {
    r["GET mallhome/getInfo"] = {
        val normal = goods.values.filter { it.kind == 2 }
        fun small(g: Goods) = mapOf("id" to g.id, "name" to g.name, "icon" to img("goods-${g.id}"), "price" to g.price, "sku" to g.defaultAttr)
        mapOf("activityBanner" to img("activity-banner"),
            "bannerList" to banners.mapIndexed { i, b ->
                mapOf("img" to img("banner-${b.id}"), "type" to b.type, "url" to (if (b.url.isEmpty()) "" else url(b.url)), "goodsId" to b.goodsId?.toString(),
                    "title" to b.title, "sort" to i + 1, "location" to "1")
            },
            "activityList" to activities.map { mapOf("id" to it.id, "name" to it.name, "pic" to img("activity-${it.id}"), "location" to it.location) },
            "saleGoodsList" to normal.filter { it.onSale }.map { small(it) },
            "hotGoodsList" to normal.sortedByDescending { it.sales }.take(4).map { small(it) })
    }
    r["GET category/getGoodsClass"] = {
        fun node(c: Cat) = mapOf("id" to c.id, "name" to c.name, "icon" to img("class-${c.id}"))
        mapOf("adPath" to img("class-ad"), "classList" to cats.filter { it.parent <= 0 }.map { top ->
            mapOf("classId" to (if (top.parent < 0) "-1" else top.id.toString()), "name" to top.name,
                "subClass" to cats.filter { it.parent == top.id }.map { sub -> node(sub) + ("thridClass" to cats.filter { it.parent == sub.id }.map { node(it) }) })
        })
    }
    r["GET goods/getCommonGoods"] = { q ->
        var l = goods.values.filter { it.kind == 2 }
        val type = q.opt("type")?.toIntOrNull() ?: 0
        if (type == 2 || type == 3) l = l.filter { it.origin == type }
        q.opt("name")?.let { n -> l = l.filter { it.name.contains(n, true) || it.title.contains(n, true) } }
        q.opt("classId")?.toIntOrNull()?.let { c -> l = l.filter { it.cls / 100 == c } }
        q.opt("twoClassId")?.toIntOrNull()?.let { c -> l = l.filter { it.cls / 10 == c } }
        q.opt("thirClassId")?.toIntOrNull()?.let { c -> l = l.filter { it.cls == c } }
        q.opt("brandId")?.toIntOrNull()?.let { c -> l = l.filter { it.brand == c } }
        l = when (q.opt("sort")) {
            "2" -> l.sortedByDescending { it.id }
            "3" -> l.sortedByDescending { reviews(it).size }
            else -> l.sortedByDescending { it.sales }
        }
        when (q.opt("priceSort")) { "1" -> l = l.sortedBy { it.price }; "2" -> l = l.sortedByDescending { it.price } }
        when (q.opt("sellSort")) { "1" -> l = l.sortedBy { it.sales }; "2" -> l = l.sortedByDescending { it.sales } }
        q.page(l).map { listItem(it) }
    }
    r["GET goods/getActivityGoods"] = { q ->
        val id = q.id("activityId")
        if (activities.none { it.id == id }) fail("activity not found")
        goods.values.filter { it.kind == 2 && id in it.activities }.map { listItem(it) }
    }
    r["GET goods/getRewardGoods"] = {
        goods.values.filter { it.kind == 3 }.map { g ->
            mapOf("goodsId" to g.id, "name" to g.name, "icon" to img("goods-${g.id}"), "price" to g.price, "sku" to g.defaultAttr, "stock" to g.skus.sumOf { it.stock }.toString())
        }
    }
    r["GET goods/getGoodsDetail"] = { q -> detail(goodsOf(q.id("goodsId"), 2, 3), q.guest) }
    r["GET product/list"] = { q ->
        val level = q.opt("level")?.toIntOrNull()
        goods.values.filter { it.kind == 1 && (level == null || it.level == level) }.map { mapOf("id" to it.id, "name" to it.name, "icon" to img("goods-${it.id}"), "price" to it.price) }
    }
    r["GET product/details"] = { q -> detail(goodsOf(q.id("dataId"), 1), q.guest) }
    r["GET goods/getAssessNum"] = { q ->
        val g = goodsOf(q.id("goodsId"), 1, 2, 3)
        val l = reviews(g)
        mapOf("total" to l.size.toString(), "imgNum" to l.count { it.imgs.isNotEmpty() }.toString(), "lowNum" to l.count { it.score <= 2 }.toString(), "rate" to rate(g))
    }
    r["GET goods/getGoodsAssess"] = { q ->
        val l = reviews(goodsOf(q.id("goodsId"), 1, 2, 3))
        val sorted = when (q.opt("sort")) {
            "2" -> l.reversed()
            "3" -> l.filter { it.imgs.isNotEmpty() }.reversed()
            "4" -> l.filter { it.score <= 2 }.reversed()
            else -> l.sortedByDescending { it.score }
        }
        q.page(sorted).map { assessItem(it) }
    }

    // collection
    r["POST goods/collection/add"] = { q ->
        val u = q.user
        val g = goodsOf(q.id("goodsId"), 2, 3)
        if (favs.none { it.userId == u.id && it.goodsId == g.id }) favs += Fav(u.id, g.id, g.price)
        null
    }
    r["POST goods/collection/removeGoodsCollection"] = { q ->
        val u = q.user
        val ids = q.str("goodsId", "goods").split(",", ";").mapNotNull { it.trim().toIntOrNull() }
        if (!favs.removeAll { it.userId == u.id && it.goodsId in ids }) fail("not in your collection")
        null
    }
    r["GET goods/collection/getGoodsCollection"] = { q ->
        favs.filter { it.userId == q.user.id }.reversed().map { f ->
            val g = goods[f.goodsId]!!
            mapOf("goodsId" to g.id, "goodsName" to g.name, "productPic" to img("goods-${g.id}"), "goodsPrice" to g.price,
                "comparativePrice" to (f.priceThen - g.price).max(BigDecimal.ZERO), "gsiAttr" to g.defaultAttr,
                "type" to (if (g.kind == 3) 4 else 1), "count" to favs.count { it.goodsId == g.id }.toString())
        }
    }

    // cart
    r["POST cart/addCart"] = { q ->
        val u = q.user
        val type = q.id("type")
        val g = goodsOf(q.id("goodsId"), if (type == 2) 3 else 2)
        val num = q.id("num")
        val row = carts.firstOrNull { it.userId == u.id && it.goodsId == g.id && it.type == type && it.attrs == (q.opt("attrs") ?: g.defaultAttr) }
        val sku = skuFor(g, q.opt("attrs"), num + (row?.num ?: 0))
        val price = q.opt("addPrice")?.toBigDecimalOrNull() ?: sku.price
        if (row != null) {
            row.num = minOf(99, row.num + num); row.addPrice = price
        } else carts += CartRow(nextId(), u.id, g.id, type, minOf(99, num), price, sku.attr)
        (row?.id ?: carts.last().id).toString()
    }
    r["GET cart/searchCart"] = { q ->
        val type = q.opt("type")?.toIntOrNull() ?: 1
        carts.filter { it.userId == q.user.id && it.type == type }.reversed().map { c ->
            val g = goods[c.goodsId]!!
            mapOf("cartId" to c.id, "goodsId" to g.id, "name" to g.name, "icon" to img("goods-${g.id}"), "price" to g.sku(c.attrs)!!.price,
                "addPrice" to c.addPrice, "num" to c.num, "skuAttr" to attrList(c.attrs), "type" to c.type, "rate" to rate(g))
        }
    }
    r["POST cart/updateCartNum"] = { q ->
        val id = q.id("cartId")
        val c = carts.firstOrNull { it.id == id && it.userId == q.user.id } ?: fail("cart item not found")
        val num = q.id("num")
        if (num !in 1..99) fail("quantity must be 1 to 99")
        skuFor(goods[c.goodsId]!!, c.attrs, num)
        c.num = num
        c.id.toString()
    }
    r["POST cart/delCart"] = { q ->
        val ids = q.str("cartIds", "cart items").split(";", ",").mapNotNull { it.trim().toIntOrNull() }
        if (!carts.removeAll { it.userId == q.user.id && it.id in ids }) fail("cart item not found")
        null
    }
    r["GET cart/getCartCount"] = { q -> q.guest?.let { u -> carts.count { it.userId == u.id } }?.toString() ?: "0" }
    r["GET cart/cartSettle"] = { q ->
        val u = q.user
        val area = q.opt("area")?.toIntOrNull() ?: 1
        val ids = q.str("cartIds", "cart items").split(";", ",").mapNotNull { it.trim().toIntOrNull() }
        val rows = carts.filter { it.userId == u.id && it.type == area && it.id in ids }
        if (rows.isEmpty() || rows.size != ids.distinct().size) fail("cart items not found")
        rows.forEach { skuFor(goods[it.goodsId]!!, it.attrs, it.num) }
        val s = Settle(nextId(), u.id, if (area == 2) 3 else 2, 2, rows.map { Line(it.goodsId, it.attrs, it.num) }, rows.map { it.id })
        settles[s.id] = s
        settleBody(s, u)
    }
    r["POST cart/buyNow"] = { q ->
        val u = q.user
        val g = goodsOf(q.id("goodsId"), 1, 2, 3)
        val num = q.opt("num")?.toIntOrNull() ?: 1
        val sku = skuFor(g, q.opt("attrs"), num)
        val s = Settle(nextId(), u.id, g.kind.let { if (it == 1) 1 else if (it == 2) 2 else 3 }, 1, listOf(Line(g.id, sku.attr, num)), listOf())
        settles[s.id] = s
        settleBody(s, u)
    }
    r["GET cart/getFreight"] = { q ->
        val u = q.user
        val s = settleOf(q, u)
        freight(s.isMall, settleTotal(settleLines(q, s)), addressOf(q, u)).toPlainString()
    }
}
