// Stand-in for the app's backend (the real server can't be had): the in-memory store and the work of
// every endpoint the app calls (the contract read off the app: shared SERVER.md). Users, books, categories, bills, budgets,
// asset accounts with balance records and credit-card bills are kept here; every total, grouping,
// ranking, trend, pie, analysis, budget rate and net asset figure is computed from them.
package com.dramenix.stubserver

import com.sun.net.httpserver.Headers
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.math.RoundingMode.HALF_UP
import java.time.DateTimeException
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.IsoFields
import java.time.temporal.TemporalAccessor
import java.util.Base64
import java.util.UUID
import kotlin.random.Random

class ApiError(val code: Int, msg: String, val data: Any? = null) : Exception(msg)

private fun fail(msg: String, code: Int = 1, data: Any? = null): Nothing = throw ApiError(code, msg, data)
private val WEEK = listOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日")
private fun wk(d: LocalDate) = WEEK[d.dayOfWeek.value - 1]
private fun fmt(d: TemporalAccessor, p: String) = DateTimeFormatter.ofPattern(p).format(d)
private fun m(b: BigDecimal) = b.setScale(2, HALF_UP).toPlainString()
private fun frac(a: BigDecimal, t: BigDecimal, scale: Int = 3) =
    (if (t.signum() == 0) ZERO.setScale(scale) else a.divide(t, scale, HALF_UP)).toPlainString()
private fun weekName(monday: LocalDate) =
    "${monday.get(IsoFields.WEEK_BASED_YEAR)}年第${monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)}周"
private fun monthName(ym: YearMonth) = "${ym.year}年${ym.monthValue}月"
private fun totalName(ym: YearMonth) = "%02d月总预算".format(ym.monthValue)
private const val YMD = "yyyy年MM月dd日"
private const val DT = "yyyy-MM-dd HH:mm"
private val OPEN = setOf("user-device/verify/getSmsCode", "user-device/verify/getGraphicCode",
    "user-device/verify/verifyGraphicCode", "user-device/login/sms", "user-device/login/out",
    "user-device/common/common/getConfigures")

class Store(private val server: StubServer) {
    class User(val id: Long, val mobile: String, val created: LocalDate, val bookId: Long) {
        val nickname = "用户" + mobile.takeLast(4)
    }
    class Token(val userId: Long, var expired: Boolean = false)
    class Cat(val id: Long, val bookId: Long, val type: Int, val preset: Boolean, val name: String, val icon: String,
              var sort: Int, var hidden: Boolean, var deleted: Boolean = false, var updated: LocalDateTime = LocalDateTime.now())
    class Bill(val id: Long, val bookId: Long, var cat: Cat, var amount: BigDecimal, var remark: String, var date: LocalDate,
               var time: String, val created: LocalDateTime = LocalDateTime.now(), var updated: LocalDateTime = created)
    class Budget(val id: Long, val bookId: Long, val year: Int, val month: Int, val total: Boolean, var amount: BigDecimal,
                 var name: String, var outIds: List<Long>)
    class Rec(val id: Long, val balance: BigDecimal, val time: LocalDateTime = LocalDateTime.now())
    class Asset(val id: Long, val userId: Long, val type: ReferenceData.AssetType, val item: ReferenceData.AssetItem?,
                var balance: BigDecimal, var remark: String?, val created: LocalDateTime = LocalDateTime.now()) {
        var name = ""
        var card: String? = null
        var updated: LocalDateTime = created
        val records = mutableListOf<Rec>()
        val category get() = item?.category ?: type.category
        val icon get() = item?.icon ?: type.icon
    }
    class Card(val id: Long, val userId: Long, var bank: ReferenceData.Bank, var amount: BigDecimal, var last4: String,
               var billDate: LocalDate, var repayDate: LocalDate)

    // All state lives in this object's in-memory collections, so every user, token, bill, budget
    // and asset is lost when the process stops.
    private var lastId = 1000L
    private fun id() = ++lastId
    val sms = HashMap<String, String>()
    val pics = HashMap<String, String>()
    private val picOk = HashSet<String>()
    val tokens = HashMap<String, Token>()
    private val users = LinkedHashMap<String, User>()
    private val bookNames = HashMap<Long, String>()
    private val cats = ArrayList<Cat>()
    private val bills = ArrayList<Bill>()
    private val budgets = ArrayList<Budget>()
    private val assets = ArrayList<Asset>()
    private val cards = ArrayList<Card>()

    /** One request: its parameters (form fields or JSON, with a JSON "params" object merged in). */
    inner class Req(val p: Map<String, Any?>, val host: String) {
        lateinit var u: User
        fun s(k: String): String? = when (val v = p[k]) {
            null -> null
            is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
            else -> v.toString()
        }?.takeIf { it.isNotEmpty() }
        fun l(k: String): Long? = s(k)?.let { it.toLongOrNull() ?: fail("参数${k}格式不正确") }
        fun i(k: String): Int? = l(k)?.toInt()
        fun need(k: String) = s(k) ?: fail("缺少参数$k")
        fun needL(k: String) = l(k) ?: fail("缺少参数$k")
        fun ids(k: String): List<Long> = (p[k] as? List<*>)?.map {
            (it as? Number)?.toLong() ?: it.toString().toLongOrNull() ?: fail("参数${k}格式不正确")
        } ?: emptyList()
        fun img(name: String) = "http://$host/img/$name.png"
        /** The user's book; a bookId sent along must be it. */
        val book: Long get() = u.bookId.also { b -> l("bookId")?.let { if (it != b) fail("账本不存在") } }
        fun ym(): YearMonth = try {
            YearMonth.of(i("year") ?: LocalDate.now().year, i("month") ?: LocalDate.now().monthValue)
        } catch (e: DateTimeException) { fail("日期不正确") }
        fun <T> page(all: List<T>): Map<String, Any> {
            val size = (i("pageSize") ?: 10).coerceIn(1, 100)
            val from = ((i("pageNum") ?: 1).coerceAtLeast(1) - 1) * size
            return mapOf("hasNextPage" to (all.size > from + size), "list" to all.drop(from).take(size))
        }
        fun bills(from: LocalDate, to: LocalDate, type: Int? = null) = book.let { b ->
            bills.filter { it.bookId == b && !it.date.isBefore(from) && !it.date.isAfter(to) && (type == null || it.cat.type == type) }
        }
        fun cats(type: Int, hidden: Boolean) = book.let { b ->
            cats.filter { it.bookId == b && it.type == type && !it.deleted && it.hidden == hidden }
                .sortedWith(if (hidden) compareByDescending<Cat> { it.updated }.thenBy { it.sort } else compareBy({ it.sort }, { it.id }))
        }
        fun catJson(c: Cat) = mapOf("bookId" to c.bookId, "category" to if (c.preset) 1 else 2, "icon1" to img(c.icon),
            "icon2" to img(c.icon + "_s"), "id" to c.id, "name" to c.name, "sort" to c.sort, "type" to c.type,
            "updateTime" to fmt(c.updated, "yyyy-MM-dd HH:mm:ss"))
        fun billJson(b: Bill) = mapOf("id" to b.id, "name" to b.cat.name, "type" to b.cat.type, "bookId" to b.bookId,
            "inOutId" to b.cat.id, "amount" to m(if (b.cat.type == 1) b.amount else b.amount.negate()), "remark" to b.remark,
            "icon" to img(b.cat.icon + "_s"), "yearMonthDay" to fmt(b.date, YMD), "week" to wk(b.date),
            "yearMonthDayCreate" to fmt(b.created, YMD), "weekCreate" to wk(b.created.toLocalDate()),
            "yearMonthDayUpdate" to fmt(b.updated, YMD), "weekUpdate" to wk(b.updated.toLocalDate()), "hourMinute" to b.time)
        fun rankJson(b: Bill, total: BigDecimal) = mapOf("amount" to m(b.amount), "icon" to img(b.cat.icon + "_s"), "id" to b.id,
            "monthDay" to fmt(b.date, "MM月dd日"), "rate" to frac(b.amount, total), "name" to b.cat.name, "type" to b.cat.type)
    }

    @Synchronized
    fun call(path: String, p: Map<String, Any?>, hdr: Headers, host: String): Map<String, Any?> {
        val r = Req(p, host)
        val api = path.removePrefix("/api/")
        return try {
            if (api !in OPEN) r.u = auth(hdr.getFirst("XR-AccessToken"))
            val data = route(api, r, hdr)
            mapOf("data" to data.takeIf { it != Unit }, "code" to 0, "msg" to "成功")
        } catch (e: ApiError) {
            mapOf("data" to e.data, "code" to e.code, "msg" to (e.message ?: "失败"))
        } catch (e: Exception) {
            e.printStackTrace()
            mapOf("code" to 500, "msg" to "服务器内部错误")
        }
    }

    private fun auth(token: String?): User {
        val t = token?.let { tokens[it] } ?: fail("请先登录", 2)
        if (t.expired) fail("登录已过期，请重新登录", 3)
        return users.values.first { it.id == t.userId }
    }

    private fun route(api: String, r: Req, hdr: Headers): Any? = when (api) {
        "user-device/verify/getSmsCode" -> getSmsCode(r)
        "user-device/verify/getGraphicCode" -> newPic(mobile(r))
        "user-device/verify/verifyGraphicCode" -> verifyPic(r)
        "user-device/login/sms" -> login(r)
        "user-device/login/out" -> hdr.getFirst("XR-AccessToken")?.let { tokens.remove(it) }.let { null }
        "user-device/common/common/getConfigures" -> configures(r, hdr)
        "user-device/info/mine" -> mine(r)
        "user-device/info/person" -> mapOf("account" to 10000000L + r.u.id, "nickname" to r.u.nickname,
            "headImgUrl" to r.img("avatar"), "gender" to 1, "mobile" to r.u.mobile)
        "account/item/qry" -> homeBills(r)
        "account/item/addOrEdit" -> saveBill(r)
        "account/item/del" -> bills.remove(bill(r)).let { null }
        "account/item/rank" -> ranking(r)
        "account/bill/list" -> yearBills(r)
        "account/bill/analysis" -> analysis(r)
        "account/in-out/qry" -> mapOf("inList" to r.cats(1, false).map(r::catJson), "inMoreList" to r.cats(1, true).map(r::catJson),
            "outList" to r.cats(2, false).map(r::catJson), "outMoreList" to r.cats(2, true).map(r::catJson))
        "account/in-out/del" -> hideCategory(r)
        "account/in-out/enable" -> enableCategory(r)
        "account/in-out/add" -> addCategory(r)
        "account/in-out/icon/qry" -> ReferenceData.iconGroups.map { g ->
            mapOf("id" to g.id, "name" to g.name, "iconVOList" to g.iconIds.map {
                mapOf("id" to it, "categoryId" to g.id, "icon1" to r.img("icon_$it"), "icon2" to r.img("icon_${it}_s"))
            })
        }
        "account/in-out/sort" -> sortCategories(r)
        "account/budget/qry" -> budgetQry(r)
        "account/budget/add" -> addBudget(r)
        "account/budget/edit" -> editBudget(r)
        "account/budget/del" -> budget(r).let { b ->
            budgets.removeAll { it == b || (b.total && it.bookId == b.bookId && it.year == b.year && it.month == b.month) }; null
        }
        "account/budget/detail/qry" -> budgetDetail(r)
        "account/chart/analysis" -> chart(r)
        "account/assets/category/qry" -> ReferenceData.assetTypes.partition { it.direction == 1 }.let { (a, l) ->
            mapOf("assets" to a.map { typeJson(r, it) }, "liabilities" to l.map { typeJson(r, it) })
        }
        "account/assets/add" -> addAsset(r)
        "account/assets/qry" -> assetOverview(r)
        "account/assets/detail/qry" -> assetDetail(r)
        "account/assets/amt/edit" -> asset(r).let { setBalance(it, money(r.s("balance"), true)); null }
        "account/assets/edit" -> editAsset(r)
        "account/assets/del" -> assets.remove(asset(r)).let { null }
        "account/circle/bank/list" -> ReferenceData.banks.map { mapOf("id" to it.id, "category" to 1, "name" to it.name, "icon" to r.img(it.icon)) }
        "account/circle/card/addOrEdit" -> saveCard(r)
        "account/circle/card/qry" -> cards.filter { it.userId == r.u.id }.sortedWith(compareBy({ it.repayDate }, { it.id })).map {
            mapOf("amount" to m(it.amount), "billDate" to it.billDate.toString(), "cardLastFourNum" to it.last4, "category" to 1,
                "icon" to r.img(it.bank.icon), "id" to it.id, "name" to it.bank.name, "repayDate" to it.repayDate.toString(),
                "repayDateRemainingDays" to ChronoUnit.DAYS.between(LocalDate.now(), it.repayDate).toInt())
        }
        "account/circle/card/del" -> cards.remove(card(r)).let { null }
        "account/common/adv/qry" -> ReferenceData.banners.map {
            mapOf("imgUrl" to r.img(it.img), "linkUrl" to it.page?.let { p -> "http://${r.host}/page/$p" }, "title" to it.title)
        }
        "account/common/currency/qry" -> ReferenceData.currencies.map { (g, l) ->
            mapOf("category" to g, "currencyList" to l.map {
                mapOf("category" to g, "code" to it.code, "icon" to r.img("cur_" + it.code.lowercase()), "id" to it.id, "name" to it.name, "rate" to it.rate)
            })
        }
        else -> fail("接口不存在", 404)
    }

    // ---- sign-in and config ----
    private fun mobile(r: Req) = r.need("mobile").also { if (!Regex("1\\d{10}").matches(it)) fail("请输入正确的手机号") }

    private fun newPic(mobile: String): String {
        val code = List(4) { Random.nextInt(10) }.joinToString("")
        pics[mobile] = code
        // The code is printed to the server console as well as drawn in the image.
        println("Picture code for $mobile: $code")
        return Base64.getEncoder().encodeToString(Png.code(code))
    }

    private fun getSmsCode(r: Req): Any? {
        val mobile = mobile(r)
        if (mobile !in picOk) fail("请先完成图形验证", 150008, newPic(mobile))
        val code = Random.nextInt(1000, 1000000).toString()
        sms[mobile] = code
        // The code is only printed to the console and no SMS is sent, so signing in needs the code
        // read from the server's output.
        println("SMS code for $mobile: $code")
        return null
    }

    private fun verifyPic(r: Req): Any? {
        val mobile = mobile(r)
        val ok = pics[mobile] != null && pics.remove(mobile) == r.s("graphicCode")?.trim()
        if (!ok) fail("图形验证码错误，请重新输入", 150009)
        picOk += mobile
        return null
    }

    private fun login(r: Req): Any {
        val mobile = mobile(r)
        val code = r.s("smsCode") ?: fail("请输入验证码")
        if (sms[mobile] != code) fail("验证码错误")
        val u = users.getOrPut(mobile) {
            User(id(), mobile, LocalDate.now(), id()).also { u ->
                bookNames[u.bookId] = ReferenceData.DEFAULT_BOOK
                for ((type, list) in listOf(2 to ReferenceData.outgo, 1 to ReferenceData.income))
                    list.forEachIndexed { i, p -> cats += Cat(id(), u.bookId, type, true, p.name, p.icon, i, p.hidden) }
            }
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = Token(u.id)
        return mapOf("mobile" to mobile, "accessToken" to token, "bookId" to u.bookId)
    }

    private fun configures(r: Req, hdr: Headers): Any {
        val have = hdr.getFirst("insideVersion")?.trim()?.toIntOrNull() ?: 0
        val latest = server.latestVersion
        val c = if (latest <= have) 0 else if (server.forceUpdate) 2 else 1
        return mapOf("appCheckNew" to if (c == 0) 0 else 1, "updateConfig" to mapOf("constraintUpdate" to c,
            "downloadUrl" to "http://${r.host}/download/app.apk", "insideVersion" to latest.toString(), "outsideVersion" to "1.0.$latest",
            "updateContent" to if (c == 0) "当前已是最新版本" else "1. 修复已知问题\n2. 优化使用体验"))
    }

    // ---- bills ----
    private fun sum(l: List<Bill>) = l.fold(ZERO) { a, b -> a + b.amount }
    private fun sumT(l: List<Bill>, type: Int) = sum(l.filter { it.cat.type == type })
    private fun byCat(l: List<Bill>) = l.groupBy { it.cat }.map { (c, bs) -> c to sum(bs) }.sortedByDescending { it.second }
    private val rankOrder = compareByDescending<Bill> { it.amount }.thenByDescending { it.date }.thenByDescending { it.id }
    private fun date(s: String) = try { LocalDate.parse(s.trim()) } catch (e: Exception) { fail("日期格式不正确") }
    private fun elapsed(from: LocalDate, to: LocalDate): Long =
        ChronoUnit.DAYS.between(from, LocalDate.now().let { if (it in from..to) it else to }) + 1

    private fun money(s: String?, signed: Boolean = false): BigDecimal {
        val v = s?.trim()?.toBigDecimalOrNull() ?: fail("请输入正确的金额")
        if (v.stripTrailingZeros().scale() > 2) fail("金额最多保留两位小数")
        if (v.abs() >= BigDecimal(100_000_000)) fail("金额过大")
        if (!signed && v.signum() <= 0) fail("金额必须大于0")
        return v.setScale(2, HALF_UP)
    }

    private fun bill(r: Req) = bills.firstOrNull { it.id == r.needL("id") && it.bookId == r.u.bookId } ?: fail("账单不存在")

    private fun homeBills(r: Req): Any {
        val ym = r.ym()
        val list = r.bills(ym.atDay(1), ym.atEndOfMonth())
        val days = list.groupBy { it.date }.toSortedMap(reverseOrder()).map { (d, l) ->
            mapOf("monthDay" to fmt(d, "MM月dd日"), "week" to wk(d), "inDayAmt" to m(sumT(l, 1)), "outDayAmt" to m(sumT(l, 2)),
                "list" to l.sortedWith(compareByDescending<Bill> { it.time }.thenByDescending { it.id }).map(r::billJson))
        }
        return mapOf("bookId" to r.book, "bookName" to bookNames[r.book], "inMonthAmt" to m(sumT(list, 1)),
            "outMonthAmt" to m(sumT(list, 2)), "year" to ym.year, "month" to ym.monthValue, "list" to days)
    }

    private fun saveBill(r: Req): Any {
        val amount = money(r.s("amount"))
        val date = date(r.need("createDate"))
        val catId = r.needL("inOutId")
        val cat = cats.firstOrNull { it.id == catId && it.bookId == r.u.bookId && !it.deleted } ?: fail("分类不存在")
        val time = r.s("billingTime")?.trim() ?: fail("请选择时间")
        if (!Regex("([01]\\d|2[0-3]):[0-5]\\d").matches(time)) fail("时间格式不正确")
        val remark = r.s("remark")?.trim() ?: ""
        val b = if (r.s("id") == null) Bill(id(), cat.bookId, cat, amount, remark, date, time).also { bills += it }
        else bill(r).apply { this.cat = cat; this.amount = amount; this.remark = remark; this.date = date; this.time = time; updated = LocalDateTime.now() }
        return r.billJson(b)
    }

    private fun yearBills(r: Req): Any {
        val y = r.i("year") ?: LocalDate.now().year
        val list = r.bills(LocalDate.of(y, 1, 1), LocalDate.of(y, 12, 31))
        val months = list.groupBy { it.date.monthValue }.toSortedMap(reverseOrder()).map { (mo, l) ->
            val i = sumT(l, 1); val o = sumT(l, 2)
            mapOf("month" to "%02d月".format(mo), "inMonthAmt" to m(i), "outMonthAmt" to m(o), "balanceMonthAmt" to m(i - o), "monthValue" to mo)
        }
        val i = sumT(list, 1); val o = sumT(list, 2)
        return mapOf("year" to y, "inYearAmt" to m(i), "outYearAmt" to m(o), "balanceYearAmt" to m(i - o), "billMonthList" to months)
    }

    private fun ranking(r: Req): Any {
        val ym = r.ym()
        val all = r.bills(ym.atDay(1), ym.atEndOfMonth(), r.i("type") ?: 2).sortedWith(rankOrder)
        val total = sum(all)
        return r.page(all.map { r.rankJson(it, total) })
    }

    private fun analysis(r: Req): Any {
        val ym = r.ym()
        val list = r.bills(ym.atDay(1), ym.atEndOfMonth())
        val outs = list.filter { it.cat.type == 2 }
        val inAmt = sumT(list, 1)
        val outAmt = sum(outs)
        val last = r.bills(ym.minusMonths(1).atDay(1), ym.minusMonths(1).atEndOfMonth())
        val perDay = (1..ym.lengthOfMonth()).map { d -> sum(outs.filter { it.date.dayOfMonth == d }) }
        return mapOf("headImgUrl" to r.img("avatar"), "nickname" to r.u.nickname,
            "itemDays" to (ChronoUnit.DAYS.between(r.u.created, LocalDate.now()) + 1).toInt(),
            "monthBalance" to m(inAmt - outAmt), "monthBalanceLast" to m(sumT(last, 1) - sumT(last, 2)),
            "monthInAmt" to m(inAmt), "monthOutAmt" to m(outAmt), "outAmtMax" to m(perDay.maxOrNull() ?: ZERO),
            "outAmtAve" to m(outAmt.divide(BigDecimal(elapsed(ym.atDay(1), ym.atEndOfMonth())), 2, HALF_UP)),
            "outItemRankList" to outs.sortedWith(rankOrder).map { r.rankJson(it, outAmt) },
            "trendList" to perDay.mapIndexed { i, a -> mapOf("createDate" to fmt(ym.atDay(i + 1), "MM.dd"), "outAmt" to m(a), "select" to false) },
            "pieChartList" to byCat(outs).map { (c, a) -> mapOf("inOutId" to c.id, "name" to c.name, "outAmt" to m(a), "rate" to frac(a, outAmt)) })
    }

    private fun chart(r: Req): Any {
        val today = LocalDate.now()
        val year = r.i("year")
        val from: LocalDate
        val to: LocalDate
        val name: String
        val points: List<Pair<String, ClosedRange<LocalDate>>>
        when (r.i("dateType") ?: 3) {
            1 -> {
                val y = year ?: today.year
                from = LocalDate.of(y, 1, 1); to = LocalDate.of(y, 12, 31); name = "${y}年"
                points = (1..12).map { "${it}月" to (LocalDate.of(y, it, 1)..YearMonth.of(y, it).atEndOfMonth()) }
            }
            2 -> {
                val ym = r.ym()
                from = ym.atDay(1); to = ym.atEndOfMonth(); name = monthName(ym)
                points = (1..ym.lengthOfMonth()).map { ym.atDay(it).let { d -> fmt(d, "M.d") to d..d } }
            }
            else -> {
                val w = r.i("weekOfYear")
                from = if (w == null) today.with(DayOfWeek.MONDAY) else try {
                    LocalDate.of(year ?: today.get(IsoFields.WEEK_BASED_YEAR), 6, 1)
                        .with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, w.toLong()).with(DayOfWeek.MONDAY)
                } catch (e: DateTimeException) { fail("日期不正确") }
                to = from.plusDays(6); name = weekName(from)
                points = (0L..6L).map { from.plusDays(it).let { d -> "周" + wk(d).last() to d..d } }
            }
        }
        val list = r.bills(from, to, r.i("type") ?: 2)
        val total = sum(list)
        val units = if (points.size == 12) (if (today in from..to) today.monthValue.toLong() else 12L) else elapsed(from, to)
        val cats = byCat(list)
        return mapOf("dateRangeVO" to dateRange(r), "dateShowName" to name, "totalAmt" to m(total), "totalNum" to list.size,
            "trendAveAmt" to m(total.divide(BigDecimal(units), 2, HALF_UP)),
            "trendList" to points.map { (label, days) -> mapOf("amt" to m(sum(list.filter { it.date in days })), "date" to label, "select" to false) },
            "pieChartList" to cats.map { (c, a) -> mapOf("amt" to m(a), "inOutId" to c.id, "name" to c.name, "rate" to frac(a, total)) },
            "itemRankList" to cats.map { (c, a) ->
                mapOf("amount" to m(a), "icon" to r.img(c.icon + "_s"), "id" to c.id, "rate" to frac(a, total), "name" to c.name, "type" to c.type)
            })
    }

    /** Periods from the user's first bill (or sign-up) to now, oldest first. */
    private fun dateRange(r: Req): Any {
        val today = LocalDate.now()
        val book = r.book
        val first = minOf(bills.filter { it.bookId == book }.minOfOrNull { it.date } ?: today, r.u.created, today)
        val weeks = generateSequence(first.with(DayOfWeek.MONDAY)) { it.plusWeeks(1) }.takeWhile { it <= today }.toList().takeLast(530)
        val months = generateSequence(YearMonth.from(first)) { it.plusMonths(1) }.takeWhile { it <= YearMonth.from(today) }.toList().takeLast(240)
        return mapOf("weekList" to weeks.map {
            mapOf("showName" to weekName(it), "weekOfYear" to it.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), "year" to it.get(IsoFields.WEEK_BASED_YEAR))
        }, "monthList" to months.map { mapOf("month" to it.monthValue, "showName" to monthName(it), "year" to it.year) },
            "yearList" to (first.year..today.year).toList().takeLast(30).map { mapOf("showName" to "${it}年", "year" to it) })
    }

    private fun mine(r: Req): Any {
        val ym = YearMonth.now()
        val list = r.bills(ym.atDay(1), ym.atEndOfMonth())
        val i = sumT(list, 1); val o = sumT(list, 2)
        val b = budgets.firstOrNull { it.bookId == r.book && it.total && it.year == ym.year && it.month == ym.monthValue }
        val all = bills.filter { it.bookId == r.book }
        return mapOf("bill" to mapOf("balance" to m(i - o), "incomes" to m(i), "outgoings" to m(o), "month" to ym.monthValue, "year" to ym.year),
            "budget" to mapOf("balance" to m(b?.amount?.minus(o) ?: ZERO), "flag" to (b != null), "month" to ym.monthValue,
                "outgoings" to m(o), "rate" to (b?.let { frac((it.amount - o).max(ZERO), it.amount, 4) } ?: "-1"), "total" to m(b?.amount ?: ZERO), "year" to ym.year),
            "headImgUrl" to r.img("avatar"), "nickname" to r.u.nickname, "totalDays" to all.map { it.date }.distinct().size, "totalNum" to all.size)
    }

    // ---- categories ----
    private fun cat(r: Req): Cat {
        val id = r.needL("id")
        return cats.firstOrNull { it.id == id && it.bookId == r.u.bookId && !it.deleted } ?: fail("分类不存在")
    }

    private fun hideCategory(r: Req): Any? {
        val c = cat(r)
        if (c.hidden) fail("该分类已移除")
        if (r.cats(c.type, false).size <= 1) fail("请至少保留一个分类")
        if (c.preset) c.hidden = true else c.deleted = true
        c.updated = LocalDateTime.now()
        return null
    }

    private fun enableCategory(r: Req): Any? {
        val c = cat(r)
        if (!c.hidden) fail("该分类已在使用中")
        c.sort = (r.cats(c.type, false).maxOfOrNull { it.sort } ?: -1) + 1
        c.hidden = false
        c.updated = LocalDateTime.now()
        return null
    }

    private fun addCategory(r: Req): Any {
        val iconId = r.needL("iconId")
        if (ReferenceData.iconGroups.none { iconId in it.iconIds }) fail("图标不存在")
        val name = r.need("name").trim().ifEmpty { fail("请输入类别名称") }
        val type = r.i("type")?.takeIf { it == 1 || it == 2 } ?: fail("分类类型不正确")
        if ((r.cats(type, false) + r.cats(type, true)).any { it.name == name }) fail("类别名称已存在")
        val c = Cat(id(), r.book, type, false, name, "icon_$iconId", (r.cats(type, false).maxOfOrNull { it.sort } ?: -1) + 1, false)
        cats += c
        return r.catJson(c)
    }

    private fun sortCategories(r: Req): Any? {
        val listed = r.ids("idList").distinct().map { id -> cats.firstOrNull { it.id == id && it.bookId == r.u.bookId && !it.deleted } ?: fail("分类不存在") }
        for (t in listed.map { it.type }.distinct()) {
            val mine = listed.filter { it.type == t }
            (mine + (r.cats(t, false) - mine.toSet())).forEachIndexed { i, c -> c.sort = i; c.updated = LocalDateTime.now() }
        }
        return null
    }

    // ---- budgets ----
    private fun budget(r: Req): Budget {
        val id = r.needL("id")
        return budgets.firstOrNull { it.id == id && it.bookId == r.u.bookId } ?: fail("预算不存在")
    }

    private fun outOf(r: Req, ym: YearMonth, ids: List<Long>?) =
        sum(r.bills(ym.atDay(1), ym.atEndOfMonth(), 2).filter { ids == null || it.cat.id in ids })

    private fun budgetJson(b: Budget?, out: BigDecimal, name: String): Map<String, Any?> {
        if (b == null) return mapOf("balance" to "0.00", "budgetAmt" to "0.00", "outAmt" to m(out), "rate" to "0", "name" to name, "flag" to false)
        val bal = b.amount - out
        return mapOf("balance" to m(bal), "budgetAmt" to m(b.amount), "outAmt" to m(out), "rate" to frac(bal, b.amount, 4),
            "outIdList" to b.outIds.takeIf { !b.total }, "name" to b.name, "id" to b.id, "flag" to true)
    }

    private fun budgetQry(r: Req): Any {
        val ym = r.ym()
        val mine = budgets.filter { it.bookId == r.book && it.year == ym.year && it.month == ym.monthValue }
        return mapOf("total" to budgetJson(mine.firstOrNull { it.total }, outOf(r, ym, null), totalName(ym)),
            "subList" to mine.filter { !it.total }.map { budgetJson(it, outOf(r, ym, it.outIds), it.name) })
    }

    private fun subName(r: Req) = r.s("name")?.trim()?.ifEmpty { null } ?: fail("请输入预算名称")
    private fun outIds(r: Req) = r.ids("outIdList").distinct().also { ids ->
        if (ids.isEmpty()) fail("请选择支出分类")
        ids.forEach { id -> if (cats.none { it.id == id && it.bookId == r.u.bookId && it.type == 2 }) fail("分类不存在") }
    }

    private fun addBudget(r: Req): Any? {
        val ym = r.ym()
        val amount = money(r.s("amount"))
        val book = r.book
        budgets += if ((r.i("category") ?: 1) == 1) {
            if (budgets.any { it.bookId == book && it.total && it.year == ym.year && it.month == ym.monthValue }) fail("本月已设置总预算")
            Budget(id(), book, ym.year, ym.monthValue, true, amount, r.s("name") ?: totalName(ym), emptyList())
        } else Budget(id(), book, ym.year, ym.monthValue, false, amount, subName(r), outIds(r))
        return null
    }

    private fun editBudget(r: Req): Any? {
        val b = budget(r)
        val amount = money(r.s("amount"))
        if (!b.total) {
            if (r.s("name") != null) b.name = subName(r)
            if (r.p["outIdList"] != null) b.outIds = outIds(r)
        }
        b.amount = amount
        return null
    }

    private fun budgetDetail(r: Req): Any {
        val b = if (r.s("id") == null) null else budget(r)
        val sel = b?.outIds ?: emptyList()
        val all = cats.filter { it.bookId == r.book && it.type == 2 && !it.deleted && (!it.hidden || it.id in sel) }
            .sortedWith(compareBy({ it.sort }, { it.id }))
        val roots = all.groupBy { it.preset }.toSortedMap(reverseOrder()).map { (preset, l) ->
            mapOf("id" to if (preset) 1L else 2L, "typeName" to if (preset) "日常支出" else "自定义支出", "selectAll" to l.all { it.id in sel },
                "categoryVOList" to l.map { c ->
                    mapOf("id" to c.id, "name" to c.name, "icon1" to r.img(c.icon), "icon2" to r.img(c.icon + "_s"), "select" to (c.id in sel))
                })
        }
        return mapOf("id" to b?.id, "name" to b?.name, "budgetAmt" to b?.let { m(it.amount) }, "inOutTypeVOList" to roots)
    }

    // ---- assets ----
    private fun typeJson(r: Req, t: ReferenceData.AssetType) = mapOf("category" to t.category, "desc" to t.desc, "direction" to t.direction,
        "icon" to r.img(t.icon), "id" to t.id, "name" to t.name, "itemList" to t.items.map {
            mapOf("category" to it.category, "direction" to t.direction, "icon" to r.img(it.icon), "id" to it.id, "name" to it.name, "assetsCategoryId" to t.id)
        })

    private fun asset(r: Req): Asset {
        val id = r.needL("id")
        return assets.firstOrNull { it.id == id && it.userId == r.u.id } ?: fail("资产不存在")
    }

    /** Name (fixed for categories 1 and 3) and card number (categories 3 and 4) from the request. */
    private fun fill(a: Asset, r: Req) {
        a.name = if (a.category == 1 || a.category == 3) a.item?.name ?: a.type.name else r.s("name")?.trim()?.ifEmpty { null } ?: fail("请输入名称")
        a.card = if (a.category < 3) null else r.s("cardNum")?.trim()?.also { if (!it.all(Char::isDigit)) fail("卡号只能是数字") }?.takeLast(4)
        a.remark = r.s("remark")?.trim()
        a.updated = LocalDateTime.now()
    }

    private fun setBalance(a: Asset, v: BigDecimal) {
        a.balance = v
        a.updated = LocalDateTime.now()
        a.records += Rec(id(), v)
    }

    private fun addAsset(r: Req): Any? {
        val typeId = r.needL("assetsCategoryId")
        val t = ReferenceData.assetTypes.firstOrNull { it.id == typeId } ?: fail("资产类型不存在")
        val item = r.l("assetsItemId")?.let { id -> t.items.firstOrNull { it.id == id } ?: fail("资产类型不存在") }
        if (item == null && t.items.isNotEmpty()) fail("请选择资产类型")
        val a = Asset(id(), r.u.id, t, item, money(r.s("balance"), true), null)
        fill(a, r)
        a.records += Rec(id(), a.balance)
        assets += a
        return null
    }

    private fun editAsset(r: Req): Any? {
        val a = asset(r)
        val v = money(r.s("balance"), true)
        fill(a, r)
        if (v.compareTo(a.balance) != 0) setBalance(a, v)
        return null
    }

    private fun assetOverview(r: Req): Any {
        val mine = assets.filter { it.userId == r.u.id }
        fun total(l: List<Asset>) = l.fold(ZERO) { s, a -> s + a.balance }
        val a = total(mine.filter { it.type.direction == 1 })
        val l = total(mine.filter { it.type.direction == -1 })
        return mapOf("netAssets" to m(a - l), "assets" to m(a), "liabilities" to m(l),
            "userCategoryList" to ReferenceData.assetTypes.mapNotNull { t ->
                mine.filter { it.type == t }.ifEmpty { null }?.let { list ->
                    mapOf("id" to t.id, "name" to t.name, "totalAmt" to m(total(list)), "itemList" to list.map {
                        mapOf("id" to it.id, "name" to it.name, "icon" to r.img(it.icon), "balance" to m(it.balance))
                    })
                }
            })
    }

    private fun assetDetail(r: Req): Any {
        val a = asset(r)
        return mapOf("balance" to m(a.balance), "cardLastFourNum" to a.card, "category" to a.category, "direction" to a.type.direction,
            "createTime" to fmt(a.created, DT), "icon" to r.img(a.icon), "id" to a.id, "name" to a.name, "remark" to a.remark,
            "updateTime" to fmt(a.updated, DT), "recordPage" to r.page(a.records.asReversed().map {
                mapOf("balance" to m(it.balance), "createTime" to fmt(it.time, DT), "id" to it.id)
            }))
    }

    // ---- credit-card bills ----
    private fun card(r: Req): Card {
        val id = r.needL("id")
        return cards.firstOrNull { it.id == id && it.userId == r.u.id } ?: fail("账单不存在")
    }

    private fun saveCard(r: Req): Any? {
        val bankId = r.needL("bankId")
        val bank = ReferenceData.banks.firstOrNull { it.id == bankId } ?: fail("银行不存在")
        val amount = money(r.s("amount"))
        val last4 = (r.s("cardLastFourNum")?.trim() ?: "").also { if (!it.all(Char::isDigit)) fail("卡号只能是数字") }.takeLast(4)
        val billDate = date(r.need("billDate"))
        val repayDate = date(r.need("repayDate"))
        if (repayDate.isBefore(billDate)) fail("还款日不能早于账单日")
        val c = if (r.s("id") == null) Card(id(), r.u.id, bank, amount, last4, billDate, repayDate).also { cards += it } else card(r)
        c.bank = bank; c.amount = amount; c.last4 = last4; c.billDate = billDate; c.repayDate = repayDate
        return null
    }
}
