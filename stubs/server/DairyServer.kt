// Stands in for the app's "DairyApp/api" backend: a small REST server (the JDK's HttpServer + Gson) with in-memory
// storage, started from the seed file stubs/server/seed.json, answering the calls of RestApiService under
// /DairyApp/api/ and serving the PDF reports it writes under /DairyApp/reports/.
package dairyapp.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object DairyServer {

    private const val STANDARD = "Standard"
    private const val SCHEDULED = "Scheduled"
    private const val DELIVERED = "Delivered"
    private const val VACATION = "Vacation"
    private val WEEK_DAYS = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat") // Calendar.DAY_OF_WEEK - 1

    private class User(var name: String, val mobile: String, var password: String, var cityName: String,
                       var localityName: String, var address: String, var deliveryAddress: String,
                       var deliveryBoy: String, val userType: String, val created: Long, var updated: Long,
                       var clientToken: String = "")

    private class Milk(val id: Int, val name: String, val rate: Int, val unit: String, val created: Long)
    private class Town(val id: Int, val name: String, val localities: MutableList<String> = mutableListOf())
    private class Day(val id: Int, val date: Long, var quantity: Float, var status: String = SCHEDULED)
    private class Sub(val id: Int, val mobile: String, val milkName: String, val rate: Int, val unit: String,
                      val quantity: Float, val scheduledDays: String, val deliveryTime: String, val paymentMode: String,
                      val created: Long, val start: Long, val days: List<Day>) {
        val end get() = days.last().date
    }
    private class Complaint(val id: Int, val date: Long, val mobileNumber: String, val name: String, val title: String,
                            val complainMessage: String, var reply: String)
    private class Order(val hash: String, val amount: String, var used: Boolean = false)
    private class Row(val sub: Sub, val day: Day, val user: User)

    // the whole stored state; reset() replaces it with a fresh one read from the seed
    private class State {
        val users = linkedMapOf<String, User>()
        val milks = mutableListOf<Milk>()
        val towns = mutableListOf<Town>()
        val subs = mutableListOf<Sub>()
        val payments = mutableListOf<Map<String, Any>>()
        val notifications = mutableListOf<Map<String, Any>>()
        val complaints = mutableListOf<Complaint>()
        val orders = mutableMapOf<String, Order>()
        private val ids = mutableMapOf<String, Int>()
        fun id(kind: String) = ids.merge(kind, 1, Int::plus)!!
    }

    private var state = State()
    private val lock = Any()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val checksumKey = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "HmacSHA256")
    private val pdfCount = AtomicInteger()
    private val filesDir = File("target/dairyapp-files")
    private var server: HttpServer? = null

    @Synchronized
    fun start(port: Int): Int {
        server?.let { return it.address.port }
        reset()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/DairyApp/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    fun reset() {
        val seed = listOfNotNull(System.getProperty("dairyapp.seed"), "stubs/server/seed.json",
                DairyServer::class.java.protectionDomain.codeSource?.location?.path?.let { "$it/../../stubs/server/seed.json" })
                .map { File(it) }.firstOrNull { it.isFile } ?: error("seed file stubs/server/seed.json not found")
        val fresh = State()
        JsonParser.parseString(seed.readText()).asJsonObject.getAsJsonArray("users").forEach {
            val u = it.asJsonObject
            val now = System.currentTimeMillis()
            fresh.users[u.s("mobileNumber")] = User(u.s("name"), u.s("mobileNumber"), u.s("password"), u.s("cityName"),
                    u.s("localityName"), u.s("address"), u.s("deliveryAddress"), u.s("deliveryBoy"),
                    u.s("userType").ifEmpty { STANDARD }, now, now)
        }
        synchronized(lock) { state = fresh }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = start((args.firstOrNull() ?: System.getProperty("dairyapp.port"))?.toInt() ?: 33037)
        println("DairyApp backend stand-in: http://127.0.0.1:$port/DairyApp/api/")
        CountDownLatch(1).await()
    }

    // ---------------------------------------------------------------- HTTP

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.removePrefix("/DairyApp/").split('/').filter { it.isNotEmpty() }
                    .map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            if (ex.requestMethod == "GET" && path.size == 2 && path[0] == "reports") return serveFile(ex, path[1])
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = if (path.firstOrNull() != "api") null else {
                val json = try {
                    if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
                } catch (e: Exception) {
                    null
                }
                if (json == null) fail(400, "Malformed request")
                else synchronized(lock) { route(ex.requestMethod, path.drop(1), json) }
            }
            val text = gson.toJson(answer ?: fail(404, "No such endpoint: ${ex.requestMethod} ${ex.requestURI.path}"))
            send(ex, if (answer == null) 404 else 200, "application/json; charset=utf-8", text.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail(500, e.toString())).toByteArray())
        }
    }

    private fun serveFile(ex: HttpExchange, name: String) {
        val file = File(filesDir, name)
        if (name.matches(Regex("[A-Za-z0-9_-]+\\.pdf")) && file.isFile) send(ex, 200, "application/pdf", file.readBytes())
        else send(ex, 404, "text/plain", "Not found".toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(m: String, p: List<String>, b: JsonObject): Any? {
        fun at(method: String, vararg pattern: String) =
                m == method && p.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == p[it] }
        return when {
            at("POST", "users") -> signUp(b)
            at("POST", "users", "authenticate") -> login(b)
            at("PUT", "users", "*") -> updateProfile(p[1], b)
            at("PUT", "users", "*", "password") -> changePassword(p[1], b)
            at("DELETE", "users", "*") -> deleteUser(p[1])
            at("GET", "users") -> ok("user" to state.users.values.filter { it.userType == STANDARD }.map { userJson(it) })
            at("GET", "milk") -> ok("milk" to state.milks.map { milkJson(it) })
            at("POST", "milk") -> addMilk(b)
            at("DELETE", "milk", "*") -> deleteMilk(p[1])
            at("POST", "subscriptions") -> buy(b)
            at("PUT", "subscriptions", "*", "vacations") -> pause(p[1], b)
            at("PUT", "subscriptions", "*", "cancelVacation") -> cancelPause(p[1], b)
            at("PUT", "subscriptions", "*", "quantity") -> changeQuantity(p[1], b)
            at("GET", "subscriptions", "user", "*") -> userSubscriptions(p[2])
            at("GET", "subscriptions", "dates", "*") -> subscriptionDates(p[2])
            at("POST", "subscriptions", "byDate", "*") -> byDate(p[2], b)
            at("GET", "subscriptions", "today", "*") -> today(p[2])
            at("PUT", "subscriptions", "updateStatus", "*") -> delivered(p[2], b)
            at("POST", "clientToken") -> clientToken(b)
            at("GET", "notification", "*") -> caller(p[1]) { u ->
                ok("notification" to state.notifications.filter { sees(u, it["mobileNumber"]) }.reversed())
            }
            at("POST", "complains") -> complain(b)
            at("PUT", "complains") -> reply(b)
            at("GET", "complains", "*") -> caller(p[1]) { u ->
                ok("complain" to state.complaints.filter { sees(u, it.mobileNumber) }.reversed())
            }
            at("POST", "cities") -> addCity(b)
            at("POST", "cities", "locality") -> addLocality(b)
            at("GET", "cities") -> ok("cities" to state.towns.map { mapOf("id" to it.id, "cityName" to it.name, "localityName" to it.localities) })
            at("DELETE", "cities", "*") -> town(p[1]) { t -> state.towns.remove(t); ok(message = "City deleted") }
            at("DELETE", "cities", "locality", "*", "*") -> town(p[2]) { t ->
                if (t.localities.remove(p[3])) ok(message = "Locality deleted") else fail(404, "Locality not found")
            }
            at("POST", "report") -> dates(b) { from, to -> ok("report" to totals(rows(from, to), false)) }
            at("GET", "report", "city", "*") -> cityReport(p[2], null)
            at("GET", "report", "city", "*", "*") -> cityReport(p[2], p[3])
            at("POST", "report", "pdf", "*") -> pdfReport(p[2], b)
            at("POST", "order", "checksum") -> checksum(b)
            at("GET", "order", "getTransactions", "*") -> caller(p[2]) { u ->
                ok("order" to state.payments.filter { sees(u, it["mobileNumber"]) }.reversed())
            }
            else -> null
        }
    }

    // ---------------------------------------------------------------- users

    private fun signUp(b: JsonObject): Any {
        val mobile = b.s("mobileNumber")
        if (b.s("name").isEmpty() || mobile.isEmpty() || b.s("password").isEmpty())
            return fail(400, "Name, mobile number and password are required")
        if (state.users.containsKey(mobile)) return fail(400, "Mobile number $mobile is already registered")
        val now = System.currentTimeMillis()
        val u = User(b.s("name"), mobile, b.s("password"), b.s("cityName"), b.s("localityName"), b.s("address"),
                b.s("deliveryAddress").ifEmpty { b.s("address") }, b.s("deliveryBoy"), b.s("userType").ifEmpty { STANDARD }, now, now)
        state.users[mobile] = u
        return ok("user" to userJson(u), message = "Registered successfully")
    }

    private fun login(b: JsonObject): Any {
        val u = state.users[b.s("mobileNumber")] ?: return fail(404, "No account found for this mobile number")
        if (u.password != b.s("password")) return fail(400, "Incorrect password")
        return ok("user" to userJson(u))
    }

    private fun updateProfile(mobile: String, b: JsonObject): Any = caller(mobile) { u ->
        // the user type is not changed here (the app sends its default "Standard" for every profile)
        if (b.s("name").isNotEmpty()) u.name = b.s("name")
        u.cityName = b.s("cityName")
        u.localityName = b.s("localityName")
        u.address = b.s("address")
        u.deliveryAddress = b.s("deliveryAddress").ifEmpty { u.address }
        u.deliveryBoy = b.s("deliveryBoy")
        u.updated = System.currentTimeMillis()
        ok("user" to userJson(u), message = "Profile updated")
    }

    private fun changePassword(mobile: String, b: JsonObject): Any = caller(mobile) { u ->
        when {
            u.password != b.s("oldPassword") -> fail(400, "Old password is incorrect")
            b.s("password").isEmpty() -> fail(400, "New password is required")
            else -> {
                u.password = b.s("password")
                u.updated = System.currentTimeMillis()
                ok("user" to userJson(u), message = "Password changed")
            }
        }
    }

    private fun deleteUser(mobile: String): Any = caller(mobile) { u ->
        state.users.remove(u.mobile)
        state.subs.removeAll { it.mobile == u.mobile }
        ok(message = "User deleted")
    }

    private fun clientToken(b: JsonObject): Any = caller(b.s("mobileNumber")) { u ->
        u.clientToken = b.s("clientToken")
        ok()
    }

    fun clientTokenOf(mobile: String): String? = synchronized(lock) { state.users[mobile]?.clientToken } // for tests

    private fun isCustomer(u: User) = u.userType == STANDARD

    /** A customer sees only what is theirs; an admin sees everything. */
    private fun sees(u: User, mobile: Any?) = !isCustomer(u) || mobile == u.mobile

    /** A subscription runs until its last delivery day has passed. */
    private fun running(s: Sub) = s.end >= today()

    private fun userJson(u: User) = mapOf("name" to u.name, "mobileNumber" to u.mobile, "address" to u.address,
            "deliveryAddress" to u.deliveryAddress, "cityName" to u.cityName, "localityName" to u.localityName,
            "deliveryBoy" to u.deliveryBoy, "userType" to u.userType, "creationDate" to u.created, "updationDate" to u.updated,
            "status" to if (state.subs.any { it.mobile == u.mobile && running(it) }) "Active" else "Inactive")

    // ---------------------------------------------------------------- products and places

    private fun milkJson(m: Milk) = mapOf("milkId" to m.id, "milkName" to m.name, "rate" to m.rate, "unit" to m.unit,
            "creationDate" to m.created, "updationDate" to m.created)

    private fun addMilk(b: JsonObject): Any {
        val name = b.s("milkName")
        if (name.isEmpty() || b.s("unit").isEmpty()) return fail(400, "Product name and unit are required")
        if (b.f("rate") <= 0) return fail(400, "Rate must be more than 0")
        if (state.milks.any { it.name.equals(name, true) }) return fail(400, "Product $name already exists")
        val m = Milk(state.id("milk"), name, b.f("rate").toInt(), b.s("unit"), System.currentTimeMillis())
        state.milks.add(m)
        return ok("milk" to milkJson(m), message = "Product added")
    }

    private fun deleteMilk(name: String): Any {
        val m = state.milks.firstOrNull { it.name == name } ?: return fail(404, "Product $name not found")
        state.milks.remove(m)
        return ok("milk" to milkJson(m), message = "Product deleted")
    }

    private fun addCity(b: JsonObject): Any {
        val name = b.s("cityName")
        if (name.isEmpty()) return fail(400, "City name is required")
        if (state.towns.any { it.name.equals(name, true) }) return fail(400, "City $name already exists")
        state.towns.add(Town(state.id("city"), name))
        return ok(message = "City added")
    }

    private fun addLocality(b: JsonObject): Any = town(b.s("cityName")) { t ->
        val name = b.s("localityName")
        when {
            name.isEmpty() -> fail(400, "Locality name is required")
            t.localities.any { it.equals(name, true) } -> fail(400, "Locality $name already exists in ${t.name}")
            else -> {
                t.localities.add(name)
                ok(message = "Locality added")
            }
        }
    }

    private fun town(name: String, action: (Town) -> Any): Any =
            state.towns.firstOrNull { it.name == name }?.let(action) ?: fail(404, "City $name not found")

    // ---------------------------------------------------------------- subscriptions

    private fun buy(b: JsonObject): Any {
        val u = state.users[b.s("mobileNumber")] ?: return fail(404, "User not found")
        val milk = state.milks.firstOrNull { it.name == b.s("milkName") } ?: return fail(404, "Product ${b.s("milkName")} not found")
        val start = day(b.s("startDate")) ?: return fail(400, "Start date must be dd/MM/yyyy")
        val count = b.f("noOfDays").toInt()
        if (count <= 0 || b.f("quantity") <= 0) return fail(400, "Quantity and number of days must be more than 0")
        val frequency = b.s("scheduledDays")
        val weekDays = if (frequency.equals("Daily", true)) WEEK_DAYS.toSet()
        else frequency.split(',').map { it.trim().take(3).lowercase(Locale.ROOT) }.filter { it.isNotEmpty() }.toSet()
        if (weekDays.isEmpty() || !WEEK_DAYS.containsAll(weekDays)) return fail(400, "Unknown delivery days: $frequency")
        var paymentMode = b.s("paymentMode")
        if (paymentMode != "Cash") {
            // an online order must carry the checksum this server issued for its order id, once
            val order = state.orders[b.s("ORDERID")]
            if (order == null || order.used || order.hash != b.s("CHECKSUMHASH") || order.amount != b.s("amount"))
                return fail(400, "Payment could not be verified")
            order.used = true
            paymentMode = paymentMode.ifEmpty { "Online" }
        }
        val perDay = b.f("quantity") / count
        val days = mutableListOf<Day>()
        val c = calendar(start)
        while (days.size < count) {
            if (WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1] in weekDays) days.add(Day(state.id("day"), c.timeInMillis, perDay))
            c.add(Calendar.DATE, 1)
        }
        val now = System.currentTimeMillis()
        val sub = Sub(state.id("subscription"), u.mobile, milk.name, milk.rate, milk.unit, b.f("quantity"), frequency,
                b.s("deliveryTime"), paymentMode, now, start, days)
        state.subs.add(sub)
        state.payments.add(mapOf("id" to state.id("payment"), "subscriptionId" to sub.id, "paymentMode" to paymentMode,
                "amount" to b.f("amount"), "transactionId" to b.s("transactionId"), "bankTransactionId" to "",
                "date" to now, "orderId" to b.s("ORDERID").ifEmpty { b.s("transactionId") }, "status" to "Success",
                "mobileNumber" to u.mobile, "milkName" to milk.name, "discount" to b.f("discount")))
        notify(u, "Your subscription of ${qty(perDay)} ${milk.unit} ${milk.name} per day from ${fmt(start)} to " +
                "${fmt(sub.end)} has been placed")
        return ok("subscription" to subJson(sub) + ("startDate" to fmt(start)), message = "Subscription placed")
    }

    private fun subJson(s: Sub) = mapOf("subscriptionId" to s.id, "mobileNumber" to s.mobile, "milkName" to s.milkName,
            "quantity" to s.quantity, "unit" to s.unit, "scheduledDays" to s.scheduledDays,
            "prefferedDeliveryTime" to s.deliveryTime, "paymentMode" to s.paymentMode, "subscriptionDate" to s.created,
            "startDate" to s.start, "endDate" to s.end)

    private fun sub(id: String, action: (Sub) -> Any): Any =
            state.subs.firstOrNull { it.id.toString() == id }?.let(action) ?: fail(404, "Subscription $id not found")

    private fun userSubscriptions(mobile: String): Any = caller(mobile) { u ->
        // only subscriptions that have not ended; none at all leaves "subscription" out
        val current = state.subs.filter { it.mobile == u.mobile && running(it) }.map { subJson(it) }
        ok("subscription" to current.ifEmpty { null })
    }

    private fun subscriptionDates(id: String): Any = sub(id) { s ->
        ok("subscription" to s.days.map {
            mapOf("id" to it.id, "subscriptionId" to s.id, "mobileNumber" to s.mobile, "date" to it.date,
                    "quantityToDeliver" to it.quantity, "unit" to s.unit, "status" to it.status)
        })
    }

    private fun pause(id: String, b: JsonObject): Any = sub(id) { s ->
        val dates = b.s("vacationDates").split(',').filter { it.isNotBlank() }.map { day(it) ?: return@sub fail(400, "Dates must be dd/MM/yyyy") }
        val paused = s.days.filter { it.date in dates && it.status == SCHEDULED }
        if (paused.isEmpty()) return@sub fail(400, "No scheduled delivery on the selected dates")
        paused.forEach { it.status = VACATION }
        notify(state.users[s.mobile], "Your ${s.milkName} delivery is paused on ${paused.joinToString(", ") { fmt(it.date) }}")
        ok(message = "Paused ${paused.size} day(s)")
    }

    private fun cancelPause(id: String, b: JsonObject): Any = oneDay(id, b.s("cancelVacationDate")) { _, d ->
        if (d.status != VACATION) return@oneDay fail(400, "${fmt(d.date)} is not paused")
        d.status = SCHEDULED
        ok(message = "Pause cancelled")
    }

    private fun changeQuantity(id: String, b: JsonObject): Any = oneDay(id, b.s("date")) { s, d ->
        val q = b.f("quantityToUpdate")
        when {
            d.status != SCHEDULED -> fail(400, "Only a scheduled day can be changed; ${fmt(d.date)} is ${d.status}")
            q <= 0 -> fail(400, "Quantity must be more than 0")
            else -> {
                d.quantity = q
                notify(state.users[s.mobile], "Your ${s.milkName} quantity on ${fmt(d.date)} is changed to ${qty(q)} ${s.unit}")
                ok()
            }
        }
    }

    private fun oneDay(id: String, date: String, action: (Sub, Day) -> Any): Any = sub(id) { s ->
        val t = day(date) ?: return@sub fail(400, "Date must be dd/MM/yyyy")
        s.days.firstOrNull { it.date == t }?.let { action(s, it) } ?: fail(400, "$date is not a delivery day of this subscription")
    }

    private fun byDate(mobile: String, b: JsonObject): Any = caller(mobile) { u ->
        val rows = rows(startOfDay(b.l("startDate")), startOfDay(b.l("endDate"))).filter { sees(u, it.user.mobile) }
        ok("subscription" to rows.map { rowJson(it) + ("date" to fmt(it.day.date, "yyyy-MM-dd HH:mm:ss") + ".0") })
    }

    private fun today(mobile: String): Any = caller(mobile) { u ->
        ok("subscription" to rows(today(), today()).filter { it.day.status != VACATION && sees(u, it.user.mobile) }
                .map { rowJson(it) })
    }

    private fun delivered(mobile: String, b: JsonObject): Any = caller(mobile) { u ->
        if (isCustomer(u)) return@caller fail(403, "Only an admin can mark deliveries")
        val done = b.s("subscriptionIds").split(',').mapNotNull { id -> state.subs.firstOrNull { it.id.toString() == id.trim() } }
                .mapNotNull { s -> s.days.firstOrNull { it.date == today() && it.status == SCHEDULED }?.let { s to it } }
        if (done.isEmpty()) return@caller fail(400, "Nothing scheduled for delivery today")
        done.forEach { (s, d) ->
            d.status = DELIVERED
            notify(state.users[s.mobile], "Your ${s.milkName} ${qty(d.quantity)} ${s.unit} has been delivered")
        }
        ok(message = "Delivered")
    }

    private fun rows(from: Long, to: Long) = state.subs.flatMap { s ->
        val u = state.users[s.mobile]
        if (u == null) emptyList() else s.days.filter { it.date in from..to }.map { Row(s, it, u) }
    }.sortedWith(compareBy({ it.day.date }, { it.user.name }))

    private fun rowJson(r: Row) = mapOf("subscriptionId" to r.sub.id.toString(), "milkName" to r.sub.milkName,
            "customerName" to r.user.name, "mobileNumber" to r.user.mobile, "deliveryAddress" to r.user.deliveryAddress,
            "cityName" to r.user.cityName, "localityName" to r.user.localityName, "deliveryBoy" to r.user.deliveryBoy,
            "preferredTimeSlot" to r.sub.deliveryTime, "quantityToDeliver" to r.day.quantity.toString(),
            "unit" to r.sub.unit, "status" to r.day.status)

    // ---------------------------------------------------------------- reports

    private fun totals(rows: List<Row>, withPlace: Boolean) = rows.filter { it.day.status != VACATION }
            .groupBy { it.sub.milkName }.toSortedMap().map { (name, list) ->
                val first = list.first().user
                mapOf("milkName" to name, "quantity" to list.fold(0f) { a, r -> a + r.day.quantity },
                        "amount" to list.fold(0f) { a, r -> a + r.day.quantity * r.sub.rate }, "unit" to list.first().sub.unit) +
                        (if (withPlace) mapOf("cityName" to first.cityName, "localityName" to first.localityName) else emptyMap())
            }

    private fun cityReport(city: String, locality: String?): Any = town(city) { t ->
        if (locality != null && locality !in t.localities) return@town fail(404, "Locality $locality not found in $city")
        ok("report" to totals(rows(Long.MIN_VALUE, Long.MAX_VALUE)
                .filter { it.user.cityName == city && (locality == null || it.user.localityName == locality) }, true))
    }

    private fun pdfReport(kind: String, b: JsonObject): Any? = dates(b) { from, to ->
        val rows = rows(from, to).filter {
            it.user.cityName.contains(b.s("city"), true) && it.user.localityName.contains(b.s("locality"), true) &&
                    it.user.mobile.contains(b.s("mobileNumber"), true)
        }
        val filters = listOf("city" to b.s("city"), "locality" to b.s("locality"), "mobile" to b.s("mobileNumber"))
                .filter { it.second.isNotEmpty() }.joinToString("") { ", ${it.first} ${it.second}" }
        val heading = "${fmt(from)} to ${fmt(to)}$filters"
        val status = mapOf("scheduled" to SCHEDULED, "delivered" to DELIVERED, "vacation" to VACATION)[kind]
        val url = when {
            status != null -> PdfReports.write(filesDir, "$kind-${pdfCount.incrementAndGet()}.pdf", "$status deliveries", heading,
                    listOf("Date", "Customer", "Mobile", "Address", "Product", "Quantity", "Time", "Delivery boy"),
                    rows.filter { it.day.status == status }.map {
                        listOf(fmt(it.day.date), it.user.name, it.user.mobile,
                                "${it.user.deliveryAddress} ${it.user.localityName} ${it.user.cityName}", it.sub.milkName,
                                "${qty(it.day.quantity)} ${it.sub.unit}", it.sub.deliveryTime, it.user.deliveryBoy)
                    })
            kind == "subscription" -> PdfReports.write(filesDir, "products-${pdfCount.incrementAndGet()}.pdf", "Subscribed products",
                    heading, listOf("Product", "Quantity", "Amount (Rs)"),
                    totals(rows, false).map { listOf("${it["milkName"]}", "${qty(it["quantity"] as Float)} ${it["unit"]}", qty(it["amount"] as Float)) })
            else -> return@dates null
        }
        ok("url" to "reports/$url")
    }

    // ---------------------------------------------------------------- payments, complaints, notifications

    private fun checksum(b: JsonObject): Any {
        val orderId = b.s("ORDER_ID")
        if (orderId.isEmpty()) return fail(400, "ORDER_ID is required")
        if (state.orders.containsKey(orderId)) return fail(400, "Order $orderId already exists")
        val fields = listOf("MID", "CUST_ID", "MOBILE_NO", "ORDER_ID", "CHANNEL_ID", "TXN_AMOUNT", "WEBSITE", "CALLBACK_URL", "INDUSTRY_TYPE_ID")
                .associateWith { b.s(it) }
        val mac = Mac.getInstance("HmacSHA256").apply { init(checksumKey) }
        val hash = Base64.getEncoder().encodeToString(mac.doFinal(fields.entries.joinToString("|") { "${it.key}=${it.value}" }.toByteArray()))
        state.orders[orderId] = Order(hash, b.s("TXN_AMOUNT"))
        return ok("checksumResponse" to fields + ("EMAIL" to "") + ("CHECKSUMHASH" to hash))
    }

    private fun complain(b: JsonObject): Any = caller(b.s("mobileNumber")) { u ->
        if (b.s("title").isEmpty() || b.s("complainMessage").isEmpty()) return@caller fail(400, "Title and message are required")
        state.complaints.add(Complaint(state.id("complaint"), System.currentTimeMillis(), u.mobile, u.name, b.s("title"), b.s("complainMessage"), ""))
        notify(u, "Your complaint \"${b.s("title")}\" has been received")
        ok(message = "Complaint submitted")
    }

    private fun reply(b: JsonObject): Any {
        val c = state.complaints.firstOrNull { it.id == b.f("id").toInt() } ?: return fail(404, "Complaint not found")
        if (b.s("reply").isEmpty()) return fail(400, "Reply is required")
        c.reply = b.s("reply")
        notify(state.users[c.mobileNumber], "Reply to your complaint \"${c.title}\": ${c.reply}")
        return ok(message = "Reply sent")
    }

    private fun notify(u: User?, message: String) {
        if (u != null) state.notifications.add(mapOf("id" to state.id("notification"), "mobileNumber" to u.mobile, "name" to u.name,
                "date" to System.currentTimeMillis(), "notificationMessage" to message))
    }

    // ---------------------------------------------------------------- helpers

    private fun caller(mobile: String, action: (User) -> Any): Any =
            state.users[mobile]?.let(action) ?: fail(404, "User $mobile not found")

    private fun dates(b: JsonObject, action: (Long, Long) -> Any?): Any? {
        val from = day(b.s("startDate")) ?: return fail(400, "Start date must be dd/MM/yyyy")
        val to = day(b.s("endDate")) ?: return fail(400, "End date must be dd/MM/yyyy")
        return if (from > to) fail(400, "Start date is after end date") else action(from, to)
    }

    private fun ok(vararg data: Pair<String, Any?>, message: String = "Success") = mapOf("code" to 200, "message" to message) + data
    private fun fail(code: Int, message: String) = mapOf("code" to code, "message" to message)

    private fun JsonObject.s(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString?.trim() ?: ""
    private fun JsonObject.f(key: String) = s(key).toFloatOrNull() ?: 0f
    private fun JsonObject.l(key: String) = s(key).toLongOrNull() ?: 0L

    private fun calendar(t: Long) = Calendar.getInstance().apply { timeInMillis = t }
    private fun startOfDay(t: Long) = calendar(t).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun today() = startOfDay(System.currentTimeMillis())
    private fun day(s: String): Long? = try {
        SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }.parse(s.trim()).time
    } catch (e: Exception) {
        null
    }

    private fun fmt(t: Long, pattern: String = "dd/MM/yyyy") = SimpleDateFormat(pattern).format(Date(t))
    private fun qty(f: Float) = BigDecimal(f.toString()).stripTrailingZeros().toPlainString()
}
