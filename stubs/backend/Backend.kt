// Stands in for the app's own REST server (the Retrofit services in pl.evtario.pizzahut.api) and for the push
// SDK's push service (pl.quamerio.push), neither of which can be reached here. A MockWebServer on a free localhost
// port answers the endpoints the code calls, working from what it receives and from the data files beside this one:
// the app's paths from the root (point the system property "backend.url" at baseUrl), the push service's under
// push/ (point "quamerio.api.url" at pushBaseUrl). It keeps what it receives, so that a test can read it back.
// Payments are never reported as made on their own: only markPaid() does that.
package backend

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import kotlin.random.Random

class Backend {

    /** One request as it came in: method, path with query, headers and body text. */
    class Received(val method: String, val path: String, val headers: Map<String, String>, val body: String)

    /** A text message the backend sent: an SMS to a phone number or an e-mail to an address, with its code or link. */
    class Message(val to: String, val channel: String, val text: String, val code: String? = null, val link: String? = null)

    private class Session(val token: String, val deviceUuid: String?, val userId: Int?, var expiresAt: Long)

    private class User(val id: Int, var email: String, var password: String, var firstName: String, var lastName: String,
                       var phoneNo: String, var agreements: ObjectNode) {
        var active = false
        var birthDate = ""
        var gender = ""
        var avatar: ByteArray? = null
        var avatarVersion = 0
        var pendingPhone: String? = null
        var smsCode: String? = null
        val addresses = mutableListOf<ObjectNode>()
        val invoices = mutableListOf<ObjectNode>()
    }

    private class Order(val uuid: String, val number: Int, val userId: Int?, val deviceUuid: String?, val restaurantId: Int,
                        val deliveryType: String, val placedAt: Long, val deliveryTime: Long, val submit: ObjectNode,
                        val basket: JsonNode, val totalGross: BigDecimal, val totalAmount: BigDecimal, val paymentType: String,
                        val online: Boolean) {
        var paymentStatus: String? = if (online) "NEW" else null
        var paidAt: Long? = null
        val payments = mutableListOf<JsonNode>()
        val messages = mutableListOf<JsonNode>()
    }

    private val mapper = jacksonObjectMapper().apply {
        setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
    private val data = BackendData(mapper)
    private val server = MockWebServer()

    /** The clock the backend works by (epoch millis) and the time zone of opening hours and delivery times. */
    var now: () -> Long = { System.currentTimeMillis() }
    var zone: ZoneId = ZoneId.systemDefault()
    var tokenLifetimeMillis = 60 * 60 * 1000L
    /** How long an order stays in each status before it moves on. */
    var statusStepMillis = 60 * 1000L

    private val sessions = mutableMapOf<String, Session>()
    private val users = mutableListOf<User>()
    private val orders = mutableListOf<Order>()
    private val links = mutableMapOf<String, (String?) -> Unit>()
    private var nextId = 1

    val received: MutableList<Received> = java.util.concurrent.CopyOnWriteArrayList()
    val messages = mutableListOf<Message>()
    /** Push service: the registered devices by registration id (the last registration body, with "user" once updated). */
    val pushDevices = linkedMapOf<String, ObjectNode>()
    val pushStatuses = mutableListOf<JsonNode>()
    val pushEvents = mutableListOf<JsonNode>()

    lateinit var baseUrl: String
        private set
    val pushBaseUrl get() = baseUrl + "push/"

    /** Starts serving on a free port of localhost and returns the base URL of the app's REST API. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(InetAddress.getByName("localhost"), 0)
        baseUrl = "http://localhost:${server.port}/"
        return baseUrl
    }

    fun shutdown() = server.shutdown()

    // ---- what a test may do or read ----

    @Synchronized fun markPaid(orderUuid: String) = order(orderUuid).let {
        it.paymentStatus = "COMPLETED"
        it.paidAt = now()
    }

    @Synchronized fun cancelPayment(orderUuid: String) {
        order(orderUuid).paymentStatus = "CANCELED"
    }

    @Synchronized fun orderStatus(orderUuid: String) = status(order(orderUuid))

    /** All orders placed, oldest first, as the order details endpoint shows them. */
    @Synchronized fun orders(): List<JsonNode> = orders.map { mapper.valueToTree<JsonNode>(orderMap(it)) }

    @Synchronized fun orderMessages(orderUuid: String): List<JsonNode> = order(orderUuid).messages.toList()

    @Synchronized fun payments(orderUuid: String): List<JsonNode> = order(orderUuid).payments.toList()

    /** The account as the profile endpoint shows it, or null when there is none with this e-mail. */
    @Synchronized fun profile(email: String): JsonNode? = users.firstOrNull { it.email == email }?.let { mapper.valueToTree<JsonNode>(profileMap(it)) }

    /** An active account, as if registered and activated. */
    @Synchronized fun addUser(email: String, password: String, firstName: String, phoneNo: String = "") {
        val terms = agreements(null).put("acceptTerms", true)
        users += User(nextId++, email, password, firstName, "", if (phoneNo.isEmpty()) "" else phone(phoneNo), terms).apply { active = true }
    }

    @Synchronized fun expireTokens() = sessions.values.forEach { it.expiresAt = 0 }

    @Synchronized fun lastCode(phoneNo: String) = messages.lastOrNull { it.to == phone(phoneNo) && it.code != null }?.code

    @Synchronized fun lastLink(email: String) = messages.lastOrNull { it.to == email && it.link != null }?.link

    /** Opens a link the backend sent by e-mail (account activation, e-mail change, password restore with [newPassword]). */
    @Synchronized fun followLink(link: String, newPassword: String? = null): Boolean = links.remove(link)?.invoke(newPassword) != null

    // ---- serving ----

    private class Call(val request: RecordedRequest, val body: JsonNode, var session: Session? = null) {
        val method: String = request.method!!
        val segments = request.requestUrl!!.pathSegments.let { if (it.lastOrNull() == "") it.dropLast(1) else it }
        fun query(name: String) = request.requestUrl!!.queryParameter(name)

        /** The path arguments when the call is [method] on [pattern] ("*" matches one segment), else null. */
        fun match(method: String, pattern: String): List<String>? {
            val parts = pattern.split('/')
            if (method != this.method || parts.size != segments.size) return null
            if (parts.indices.any { parts[it] != "*" && parts[it] != segments[it] }) return null
            return parts.indices.filter { parts[it] == "*" }.map { segments[it] }
        }
    }

    private class Unauthorized : Exception()

    @Synchronized private fun handle(request: RecordedRequest): MockResponse {
        val text = request.body.clone().readUtf8()
        received += Received(request.method!!, request.path!!, request.headers.toMap(), text)
        val body = if (text.isNotBlank() && request.getHeader("Content-Type")?.contains("json") != false)
            runCatching { mapper.readTree(text) }.getOrNull() ?: mapper.nullNode() else mapper.nullNode()
        val call = Call(request, body)
        return try {
            val answer = if (call.segments.firstOrNull() == "push") push(call) else app(call)
            answer as? MockResponse ?: json(200, answer)
        } catch (e: Unauthorized) {
            MockResponse().setResponseCode(401)
        } catch (e: ApiError) {
            json(e.status, mapOf("fieldErrors" to e.fieldErrors))
        } catch (e: RuntimeException) {
            e.printStackTrace()
            MockResponse().setResponseCode(500)
        }
    }

    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(mapper.writeValueAsString(body))

    private fun notFound() = ApiError(404, emptyList())

    private fun session(call: Call): Session {
        val token = call.request.getHeader("Authorization")?.removePrefix("Bearer ")
        val session = sessions[token]?.takeIf { it.expiresAt > now() } ?: throw Unauthorized()
        call.session = session
        return session
    }

    private fun user(call: Call) = session(call).userId?.let { id -> users.firstOrNull { it.id == id } } ?: throw Unauthorized()

    private fun newSession(deviceUuid: String?, userId: Int?) =
        Session(UUID.randomUUID().toString(), deviceUuid, userId, now() + tokenLifetimeMillis).also { sessions[it.token] = it }

    private fun JsonNode.text(name: String): String = path(name).asText("").trim()

    private fun app(call: Call): Any? {
        call.match("POST", "v1/auth/get-token")?.let {
            val device = call.body.text("deviceUuid").ifEmpty { throw ApiError("deviceUuid", "error.deviceUuid", "Brak identyfikatora urządzenia") }
            return mapOf("token" to newSession(device, null).token)
        }
        call.match("GET", "v1/avatar/*/*")?.let { (id, file) ->
            val u = users.firstOrNull { it.id.toString() == id && file == "${it.avatarVersion}.jpg" } ?: throw notFound()
            return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(u.avatar!!))
        }
        call.match("GET", "payu/pay/*")?.let { (uuid) ->
            val o = order(uuid)
            return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><p>Zamówienie ${o.number}: ${o.totalAmount} PLN</p><p>Płatność oczekuje na potwierdzenie.</p></body></html>")
        }
        session(call)
        // each group answers its own paths and returns null for the rest
        return auth(call) ?: profileCalls(call) ?: addresses(call) ?: restaurants(call) ?: ordering(call) ?: payu(call)
            ?: throw notFound()
    }

    // ---- tokens and accounts ----

    private fun phone(s: String) = s.filter { it.isDigit() }.removePrefix("48").takeIf { it.length == 9 } ?: s.trim()

    private fun validPhone(s: String) = s.filter { it.isDigit() }.removePrefix("48").length == 9 && s.none { it.isLetter() }

    private fun validEmail(s: String) = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(s)

    private fun agreements(node: JsonNode?): ObjectNode = mapper.createObjectNode().apply {
        put("acceptTerms", node?.path("acceptTerms")?.asBoolean(false) ?: false)
        put("acceptDataProcessingAgreement", node?.path("acceptDataProcessingAgreement")?.asBoolean(true) ?: true)
        put("acceptMarketingEmailAgreement", node?.path("acceptMarketingEmailAgreement")?.asBoolean(false) ?: false)
        put("acceptMarketingSmsAgreement", node?.path("acceptMarketingSmsAgreement")?.asBoolean(false) ?: false)
    }

    private fun code() = Random.nextInt(1000, 10000).toString()

    private fun sendCode(user: User, phoneNo: String) {
        user.smsCode = code()
        messages += Message(phone(phoneNo), "SMS", "Twój kod weryfikacyjny: ${user.smsCode}\n", code = user.smsCode)
    }

    private fun sendLink(to: String, text: String, continueUrl: String?, action: (String?) -> Unit) {
        val url = continueUrl?.takeIf { it.isNotBlank() } ?: baseUrl + "link"
        val link = url + (if ('?' in url) "&" else "?") + "token=" + UUID.randomUUID()
        links[link] = action
        messages += Message(to, "MAIL", "$text $link", link = link)
    }

    private fun errors(list: List<Triple<String, String, String>>) {
        if (list.isNotEmpty()) throw ApiError(400, list.map { mapOf("field" to it.first, "code" to it.second, "message" to it.third) })
    }

    private fun confirmPhone(u: User, code: String) {
        val pending = u.pendingPhone
        if (pending == null || u.smsCode != code) throw ApiError("code", "error.smscode", "Nieprawidłowy kod SMS")
        u.phoneNo = pending
        u.pendingPhone = null
        u.smsCode = null
    }

    private fun auth(call: Call): Any? {
        val b = call.body
        call.match("POST", "v1/auth/with-password")?.let {
            val u = users.firstOrNull { it.email.equals(b.text("email"), ignoreCase = true) && it.password == b.path("password").asText() }
                ?: throw ApiError("password", "error.login.invalid", "Nieprawidłowy e-mail lub hasło")
            if (!u.active) throw ApiError("email", "error.user.notActive", "Konto nie zostało aktywowane. Sprawdź skrzynkę e-mail.")
            val s = newSession(call.session?.deviceUuid, u.id)
            return mapOf("token" to s.token, "showNewAcceptAgreementPopup" to false,
                "user" to mapOf("id" to u.id, "email" to u.email, "firstName" to u.firstName, "lastName" to u.lastName, "phoneNo" to u.phoneNo))
        }
        call.match("POST", "v3/auth/registration")?.let {
            val email = b.text("email")
            val phoneNo = b.text("phoneNo")
            val password = b.path("password").asText("")
            errors(listOfNotNull(
                Triple("email", "error.email", "Nieprawidłowy adres e-mail").takeIf { !validEmail(email) },
                Triple("email", "error.user.exists", "Konto z tym adresem e-mail już istnieje").takeIf { users.any { it.email.equals(email, true) } },
                Triple("firstName", "error.firstName", "Podaj imię").takeIf { b.text("firstName").isEmpty() },
                Triple("password", "error.password", "Hasło musi mieć co najmniej 8 znaków").takeIf { password.length < 8 },
                Triple("repeatPassword", "error.repeatPassword", "Hasła nie są takie same").takeIf { password != b.path("repeatPassword").asText() },
                Triple("phoneNo", "error.number", "Nieprawidłowy numer telefonu").takeIf { phoneNo.isNotEmpty() && !validPhone(phoneNo) },
                Triple("agreements", "error.agreements", "Zaakceptuj regulamin").takeIf { !b.path("agreements").path("acceptTerms").asBoolean() }
            ))
            val u = User(nextId++, email, password, b.text("firstName"), b.text("lastName"), "", agreements(b.path("agreements")))
            users += u
            sendLink(email, "Aktywuj konto:", b.text("continueUrl")) { u.active = true }
            // the phone number joins the account once its code comes back
            if (phoneNo.isNotEmpty()) {
                u.pendingPhone = phone(phoneNo)
                sendCode(u, phoneNo)
            }
            return mapOf("isSuccess" to true, "neededPhoneConfirmation" to phoneNo.isNotEmpty())
        }
        call.match("PUT", "v1/auth/phone-number/confirm")?.let {
            val u = users.firstOrNull { it.email.equals(b.text("emailAddress"), true) }
                ?: throw ApiError("emailAddress", "error.user.notFound", "Nie znaleziono konta")
            confirmPhone(u, b.text("code"))
            return mapOf("isSuccess" to true)
        }
        call.match("GET", "v1/user/password-restore")?.let {
            val u = users.firstOrNull { it.email.equals(call.query("email")?.trim(), true) }
                ?: throw ApiError("email", "error.user.notFound", "Nie znaleziono konta o podanym adresie e-mail")
            sendLink(u.email, "Ustaw nowe hasło:", call.query("continueUrl")) { p ->
                require(p != null && p.length >= 8) { "Hasło musi mieć co najmniej 8 znaków" }
                u.password = p
            }
            return mapOf("isSuccess" to true)
        }
        call.match("PUT", "v3/auth/change-phone")?.let {
            confirmPhone(user(call), b.text("code"))
            return mapOf("isSuccess" to true)
        }
        return null
    }

    private fun profileMap(u: User) = mapOf(
        "login" to u.email, "emailAddress" to u.email, "firstName" to u.firstName, "lastName" to u.lastName, "phoneNo" to u.phoneNo,
        "birthDate" to u.birthDate, "gender" to u.gender, "hasDefinedPassword" to true, "agreements" to u.agreements,
        "avatarLink" to (if (u.avatar != null) "${baseUrl}v1/avatar/${u.id}/${u.avatarVersion}.jpg" else ""),
        "invoices" to u.invoices, "addresses" to u.addresses
    )

    private fun profileCalls(call: Call): Any? {
        val b = call.body
        call.match("GET", "v2/user/profile")?.let {
            // a device (guest) token has a profile too, with nothing in it yet
            val u = session(call).userId?.let { id -> users.firstOrNull { it.id == id } }
            return mapOf("profile" to (u?.let { profileMap(it) } ?: mapOf("agreements" to mapOf("acceptTerms" to false))))
        }
        call.match("PUT", "v4/user/profile")?.let {
            val u = user(call)
            val email = b.text("emailAddress")
            val phoneNo = b.text("phoneNo")
            val newEmail = email.isNotEmpty() && !email.equals(u.email, true)
            val newPhone = phoneNo.isNotEmpty() && phone(phoneNo) != u.phoneNo
            errors(listOfNotNull(
                Triple("firstName", "error.firstName", "Podaj imię").takeIf { b.has("firstName") && b.text("firstName").isEmpty() },
                Triple("login", "error.email", "Nieprawidłowy adres e-mail").takeIf { newEmail && !validEmail(email) },
                Triple("login", "error.user.exists", "Konto z tym adresem e-mail już istnieje").takeIf { newEmail && users.any { it.email.equals(email, true) } },
                Triple("phoneNo", "error.number", "Nieprawidłowy numer telefonu").takeIf { newPhone && !validPhone(phoneNo) }
            ))
            b.text("firstName").takeIf { it.isNotEmpty() }?.let { u.firstName = it }
            b.text("lastName").takeIf { it.isNotEmpty() }?.let { u.lastName = it }
            b.text("birthDate").takeIf { it.isNotEmpty() }?.let { u.birthDate = it }
            b.text("gender").takeIf { it.isNotEmpty() }?.let { u.gender = it }
            b.get("agreements")?.let { a ->
                listOf("acceptMarketingEmailAgreement", "acceptMarketingSmsAgreement").forEach { k -> a.get(k)?.takeIf { it.isBoolean }?.let { u.agreements.put(k, it.asBoolean()) } }
            }
            var message: String? = null
            if (newPhone) {
                u.pendingPhone = phone(phoneNo)
                sendCode(u, phoneNo)
                message = "Wysłaliśmy kod SMS na numer ${u.pendingPhone}"
            }
            if (newEmail) {
                sendLink(email, "Potwierdź nowy adres e-mail:", call.query("continueUrl")) { u.email = email }
                message = "Link potwierdzający zmianę adresu wysłaliśmy na $email"
            }
            return mapOf("isSuccess" to true, "message" to message)
        }
        call.match("POST", "v1/user/password-change")?.let {
            val u = user(call)
            val password = b.path("newPassword").asText("")
            errors(listOfNotNull(
                Triple("currentPassword", "error.currentPassword", "Nieprawidłowe obecne hasło").takeIf { b.path("currentPassword").asText() != u.password },
                Triple("newPassword", "error.password", "Hasło musi mieć co najmniej 8 znaków").takeIf { password.length < 8 },
                Triple("repeatPassword", "error.repeatPassword", "Hasła nie są takie same").takeIf { password != b.path("repeatPassword").asText() }
            ))
            u.password = password
            return mapOf("isSuccess" to true)
        }
        call.match("POST", "v1/avatar")?.let {
            val u = user(call)
            val boundary = call.request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            if (boundary.isNullOrEmpty()) throw ApiError("file", "error.file", "Brak pliku")
            val image = MultipartReader(call.request.body.clone(), boundary).use { reader ->
                generateSequence { reader.nextPart() }.firstOrNull { it.headers["Content-Disposition"]?.contains("name=\"file\"") == true }?.body?.readByteArray()
            }
            if (image == null || image.size < 3 || image[0] != 0xFF.toByte() || image[1] != 0xD8.toByte())
                throw ApiError("file", "error.file", "Plik nie jest obrazem JPEG")
            u.avatar = image
            u.avatarVersion++
            return mapOf("success" to true)
        }
        call.match("DELETE", "v1/user/delete-account")?.let {
            val u = user(call)
            users.remove(u)
            sessions.values.removeAll { it.userId == u.id }
            messages += Message(u.email, "MAIL", "Twoje konto zostało usunięte.")
            return mapOf("isSuccess" to true)
        }
        call.match("GET", "v1/coupons")?.let {
            user(call)
            return mapOf("coupons" to data.coupons.mapNotNull { c ->
                val promo = data.promo(c.code) ?: return@mapNotNull null
                val product = data.product(data.restaurant(data.defaultRestaurantId)!!, "DELIVERY", c.productId) ?: return@mapNotNull null
                val discount = promo.amount ?: (product.price * BigDecimal(promo.percentage ?: 0)).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
                mapOf("couponValue" to c.code, "couponImg" to "${baseUrl}img/coupons/${c.code}.png", "couponName" to c.name,
                    "productFirstPrice" to product.price, "couponDiscount" to discount, "couponDesc" to c.description)
            })
        }
        call.match("POST", "v1/invoice")?.let { return saveInvoice(user(call), b, false) }
        call.match("PUT", "v1/invoice")?.let { return saveInvoice(user(call), b, true) }
        call.match("DELETE", "v1/invoice/*")?.let { (id) ->
            if (!user(call).invoices.removeIf { it.path("id").asText() == id }) throw ApiError("id", "error.invoice.notFound", "Nie znaleziono faktury")
            return mapOf("success" to true)
        }
        return null
    }

    private fun validNip(s: String): Boolean {
        val d = s.filter { it.isDigit() }.map { it - '0' }
        if (d.size != 10 || s.any { it.isLetter() }) return false
        val weights = listOf(6, 5, 7, 2, 3, 4, 5, 6, 7)
        return weights.indices.sumOf { weights[it] * d[it] } % 11 == d[9]
    }

    private fun saveInvoice(u: User, b: JsonNode, update: Boolean): Any {
        val old = if (update) u.invoices.firstOrNull { it.path("id").asInt(-1) == b.path("id").asInt(-2) }
            ?: throw ApiError("id", "error.invoice.notFound", "Nie znaleziono faktury") else null
        errors(listOfNotNull(
            Triple("companyName", "error.empty", "Pole nie może być puste").takeIf { b.text("companyName").isEmpty() },
            Triple("addressStreet", "error.empty", "Pole nie może być puste").takeIf { b.text("addressStreet").isEmpty() },
            Triple("addressCity", "error.empty", "Pole nie może być puste").takeIf { b.text("addressCity").isEmpty() },
            Triple("addressPostalcode", "error.postalcode", "Nieprawidłowy kod pocztowy").takeIf { !Regex("\\d{2}-\\d{3}").matches(b.text("addressPostalcode")) },
            Triple("taxid", "error.taxid", "Nieprawidłowy NIP").takeIf { !validNip(b.text("taxid")) }
        ))
        val invoice = mapper.createObjectNode().put("id", old?.path("id")?.asInt() ?: nextId++)
        listOf("name", "taxid", "addressCity", "addressStreet", "addressPostalcode", "companyName").forEach { invoice.put(it, b.text(it)) }
        invoice.put("defaultInvoice", b.path("defaultInvoice").asBoolean())
        if (invoice.path("defaultInvoice").asBoolean()) u.invoices.forEach { it.put("defaultInvoice", false) }
        if (old != null) u.invoices[u.invoices.indexOf(old)] = invoice else u.invoices += invoice
        return mapOf("success" to true)
    }

    // ---- addresses ----

    private fun addresses(call: Call): Any? {
        val b = call.body
        call.match("GET", "v1/address/single-string/*")?.let { (text) ->
            val (found, wrongNumber) = data.search(text)
            val flat = Regex("\\d+[a-zA-Z]?/(\\d+)").find(text)?.groupValues?.get(1)
            return mapOf("addresses" to found.map { data.addressJson(it, flat) }, "incorrectHouseNumber" to wrongNumber)
        }
        call.match("GET", "v1/address")?.let {
            val number = call.query("houseNumber")?.let { Regex("\\d+").find(it)?.value?.toInt() }
            val (found, wrongNumber) = data.places(data.findStreets(call.query("city"), call.query("street") ?: ""), number)
            return mapOf("addresses" to found.map { data.addressJson(it) }, "incorrectHouseNumber" to wrongNumber)
        }
        call.match("GET", "v2/address/*/*")?.let { (lng, lat) ->
            val place = data.geocode(coordinate(lat), coordinate(lng))
            return mapOf("addresses" to listOfNotNull(place?.let { data.addressJson(it) }))
        }
        call.match("GET", "v1/address/cities")?.let { return mapOf("cities" to data.cities.map { it.name }) }
        call.match("POST", "v1/address")?.let { return saveAddress(user(call), b, false) }
        call.match("PUT", "v1/address")?.let { return saveAddress(user(call), b, true) }
        call.match("DELETE", "v1/address/*")?.let { (id) ->
            val u = user(call)
            val a = u.addresses.firstOrNull { it.path("id").asText() == id } ?: throw ApiError("id", "error.address.notFound", "Nie znaleziono adresu")
            u.addresses.remove(a)
            if (a.path("isDefault").asBoolean()) u.addresses.firstOrNull()?.put("isDefault", true)
            return mapOf("isSuccess" to true)
        }
        call.match("POST", "v1/address/set-default")?.let {
            val u = user(call)
            val a = u.addresses.firstOrNull { it.path("id").asInt(-1) == b.path("id").asInt(-2) } ?: throw ApiError("id", "error.address.notFound", "Nie znaleziono adresu")
            if (b.path("isDefault").asBoolean()) u.addresses.forEach { it.put("isDefault", false) }
            a.put("isDefault", b.path("isDefault").asBoolean())
            return mapOf("success" to true)
        }
        return null
    }

    private fun saveAddress(u: User, b: JsonNode, update: Boolean): Any {
        val old = if (update) u.addresses.firstOrNull { it.path("id").asInt(-1) == b.path("id").asInt(-2) }
            ?: throw ApiError("id", "error.address.notFound", "Nie znaleziono adresu") else null
        errors(listOfNotNull(
            Triple("city", "error.empty", "Podaj miasto").takeIf { b.text("city").isEmpty() },
            Triple("street", "error.empty", "Podaj ulicę").takeIf { b.text("street").isEmpty() },
            Triple("houseNumber", "error.empty", "Podaj numer domu").takeIf { b.text("houseNumber").isEmpty() }
        ))
        val a = (b.deepCopy<JsonNode>() as ObjectNode).put("id", old?.path("id")?.asInt() ?: nextId++)
        if (!a.hasNonNull("lat") || !a.hasNonNull("lng")) {
            val number = Regex("\\d+").find(b.text("houseNumber"))?.value?.toInt()
            data.places(data.findStreets(b.text("city"), b.text("street")), number).first.firstOrNull()?.let {
                a.put("lat", it.lat).put("lng", it.lng).put("zipCode", it.street.zipCode)
            }
        }
        val isDefault = a.path("isDefault").asBoolean() || u.addresses.none { it !== old && it.path("isDefault").asBoolean() }
        if (isDefault) u.addresses.forEach { it.put("isDefault", false) }
        a.put("isDefault", isDefault)
        if (old != null) u.addresses[u.addresses.indexOf(old)] = a else u.addresses += a
        return mapOf("isSuccess" to true)
    }

    // ---- restaurants and menus ----

    private fun coordinate(s: String) = s.toDoubleOrNull() ?: throw ApiError("location", "error.location", "Nieprawidłowe współrzędne")

    private fun restaurant(id: String): RestaurantData =
        data.restaurant(id.toIntOrNull()) ?: throw ApiError("restaurantId", "error.restaurant.notFound", "Nie znaleziono restauracji")

    private fun restaurants(call: Call): Any? {
        call.match("GET", "v2/restaurants")?.let { return mapOf("restaurants" to data.restaurants.map { data.restaurantInfo(it) }) }
        call.match("GET", "v1/restaurants/by-coordinates/*/*/*")?.let { (lng, lat, type) ->
            val r = data.restaurantFor(coordinate(lat), coordinate(lng), type)
            return mapOf("details" to r?.let { data.restaurantDetails(it, type, Instant.ofEpochMilli(now()), zone) })
        }
        call.match("GET", "v1/restaurants/*/*")?.let { (id, type) ->
            return mapOf("details" to data.restaurant(id.toIntOrNull())?.let { data.restaurantDetails(it, type, Instant.ofEpochMilli(now()), zone) })
        }
        call.match("GET", "v1/default-restaurant/details")?.let {
            val r = data.restaurant(data.defaultRestaurantId)!!
            return mapOf("details" to mapOf("channels" to r.deliveryTypes.associateWith { mapOf("prepareMealTime" to (r.prepareMealTime[it] ?: 0)) }))
        }
        call.match("GET", "v3/restaurants/*/menu/*")?.let { (id, type) -> return menu(restaurant(id), type) }
        call.match("GET", "v3/default-restaurant/menu/*")?.let { (type) -> return menu(data.restaurant(data.defaultRestaurantId)!!, type) }
        call.match("PUT", "v1/product/configuration/details/*/*")?.let { (id, type) ->
            val r = restaurant(id)
            val sent = call.body.path("product")
            val p = data.product(r, type, sent.path("id").asInt()) ?: throw ApiError("product", "error.product.notFound", "Produkt niedostępny w tej restauracji")
            return mapOf("currentProduct" to data.productJson(p, sent))
        }
        return null
    }

    private fun menu(r: RestaurantData, type: String): Any {
        if (type !in r.deliveryTypes) throw ApiError("restaurantId", "error.restaurant.deliveryType", "Restauracja nie obsługuje tego rodzaju zamówień")
        return data.restaurantMenu(r, type)
    }

    // ---- orders ----

    private class Evaluation(val basket: ObjectNode, val gross: BigDecimal, val fee: BigDecimal, val amount: BigDecimal, val promo: PromoData?)

    /** Prices each basket line from the menu: lines the restaurant does not sell get the ProductNotExistInRestaurant hint. */
    private fun evaluate(r: RestaurantData, type: String, basketIn: JsonNode): Evaluation {
        val basket = (basketIn.takeIf { it.isObject }?.deepCopy<JsonNode>() ?: mapper.createObjectNode()) as ObjectNode
        val lines = basket.withArray("basketLines")
        var gross = BigDecimal.ZERO
        var fee = BigDecimal.ZERO
        for (line in lines.filterIsInstance<ObjectNode>()) {
            val sent = line.path("product")
            val p = data.product(r, type, sent.path("id").asInt())
            val quantity = line.path("quantity").asInt(1)
            if (quantity < 1) throw ApiError("quantity", "error.quantity", "Nieprawidłowa liczba sztuk")
            if (p == null) {
                line.putArray("hints").addObject().put("code", "ProductNotExistInRestaurant")
                continue
            }
            line.remove("hints")
            line.put("originUuid", line.path("uuid").asText())
            val unit = data.unitPrice(p, sent)
            (line.path("product") as? ObjectNode)?.put("price", unit)?.put("name", p.name)
            val position = unit * BigDecimal(quantity)
            line.put("positionPrice", position)
            gross += position
            if (p.additionalProperties["DELIVERY_FEE_PRODUCT"] == "true") fee += position
        }
        val code = basket.path("discounts").firstOrNull()?.path("promoCode")?.asText()
        // a promo code counts against the products, not the delivery fee
        val products = gross - fee
        val promo = data.promo(code)?.takeIf { p ->
            type in p.deliveryTypes && (p.restaurants == null || r.id in p.restaurants) && (p.minimalOrderValue == null || products >= p.minimalOrderValue)
        }
        if (promo == null) basket.putArray("discounts")
        val discount = when {
            promo?.percentage != null -> (products * BigDecimal(promo.percentage)).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
            else -> (promo?.amount ?: BigDecimal.ZERO).min(products)
        }
        return Evaluation(basket, gross, fee, (gross - discount).max(BigDecimal.ZERO), promo)
    }

    private fun ordering(call: Call): Any? {
        val b = call.body
        call.match("PUT", "v2/order/evaluation")?.let {
            val e = evaluate(restaurant(b.path("restaurantId").asText()), b.text("deliveryType"), b.path("basket"))
            return mapOf("basket" to e.basket, "totalGross" to e.gross, "totalAmount" to e.amount)
        }
        call.match("POST", "v2/order/promo-code")?.let {
            val r = restaurant(b.path("restaurantId").asText())
            val p = data.promo(b.text("publicCode"))?.takeIf { it.restaurants == null || r.id in it.restaurants }
                ?: throw ApiError("publicCode", "promoCodeResponseDTO.publicCode.invalid", "Nieprawidłowy kod promocyjny")
            return mapOf("success" to true, "percentage" to p.percentage, "amount" to p.amount, "type" to "PROMOCODE",
                "promotionType" to (if (p.percentage != null) "PERCENTAGE" else "AMOUNT"), "availableDeliveryTypes" to p.deliveryTypes,
                "minimalOrderValue" to p.minimalOrderValue, "paymentTypes" to p.paymentTypes)
        }
        call.match("POST", "v4/order/submit")?.let { return submit(call) }
        call.match("GET", "v1/order/status/*")?.let { (uuid) ->
            val o = order(uuid)
            return mapOf("orderStatus" to mapOf("status" to status(o), "isStl" to false, "uuid" to o.uuid, "orderNumber" to o.number),
                "payment" to paymentMap(o))
        }
        call.match("POST", "v1/order/message")?.let {
            val o = ownOrder(call, b.text("orderUuid"))
            if (o.deliveryType == "DELIVERY") throw ApiError("orderUuid", "error.order.delivery", "Zamówienie jest w dostawie")
            o.messages.add(b)
            return mapOf("isSuccess" to true)
        }
        call.match("GET", "v1/user/orders")?.let {
            val u = user(call)
            val limit = call.query("orderLimit")?.toIntOrNull() ?: 100
            return mapOf("orders" to orders.filter { it.userId == u.id }.sortedByDescending { it.placedAt }.take(limit).map { orderMap(it) })
        }
        call.match("GET", "v1/user/orders/*")?.let { (uuid) -> return mapOf("order" to orderMap(ownOrder(call, uuid))) }
        return null
    }

    private fun order(uuid: String) = orders.firstOrNull { it.uuid == uuid } ?: throw ApiError("orderUuid", "error.order.notFound", "Nie znaleziono zamówienia")

    private fun ownOrder(call: Call, uuid: String): Order {
        val s = session(call)
        return order(uuid).takeIf { (s.userId != null && it.userId == s.userId) || it.deviceUuid == s.deviceUuid }
            ?: throw ApiError("orderUuid", "error.order.notFound", "Nie znaleziono zamówienia")
    }

    private fun submit(call: Call): Any {
        val b = call.body
        val s = session(call)
        val r = restaurant(b.path("restaurantId").asText())
        val type = b.text("deliveryType")
        if (type !in r.deliveryTypes) throw ApiError("restaurantId", "error.restaurant.deliveryType", "Restauracja nie obsługuje tego rodzaju zamówień")
        val e = evaluate(r, type, b.path("basket"))
        val lines = e.basket.path("basketLines").filter { !it.has("hints") }
        val customer = b.path("customer")
        val address = b.path("deliveryAddress")
        val paymentType = b.text("paymentType")
        val time = Instant.ofEpochMilli(now())
        val open = data.openPeriod(r, time.atZone(zone).toLocalDate(), zone)
        val prepare = (r.prepareMealTime[type] ?: 0) * 60_000L
        val earliest = now() + prepare
        val asked = runCatching { LocalTime.parse(b.text("deliveryTime"), DateTimeFormatter.ofPattern("H:mm")) }.getOrNull()
            ?.let { time.atZone(zone).toLocalDate().atTime(it).atZone(zone).toInstant().toEpochMilli() }
        val deliveryTime = maxOf(asked ?: earliest, earliest)
        val inZone = type != "DELIVERY" || run {
            val lat = address.path("lat").takeIf { it.isNumber } ?: address.path("location").path("latitude")
            val lng = address.path("lng").takeIf { it.isNumber } ?: address.path("location").path("longitude")
            lat.isNumber && lng.isNumber && data.distanceKm(lat.asDouble(), lng.asDouble(), r.lat, r.lng) <= r.deliveryRadiusKm
        }
        errors(listOfNotNull(
            Triple("basket", "error.basket.empty", "Koszyk jest pusty").takeIf { lines.none { it.path("product").path("additionalProperties").path("DELIVERY_FEE_PRODUCT").asText() != "true" } },
            Triple("basket", "error.basket.minOrderValue", "Minimalna wartość zamówienia to ${r.minOrderValue} zł")
                .takeIf { type == "DELIVERY" && e.gross - e.fee < r.minOrderValue },
            Triple("customer.customerName", "error.empty", "Podaj imię").takeIf { customer.text("customerName").isEmpty() },
            Triple("customer.phoneNumber", "error.number", "Nieprawidłowy numer telefonu").takeIf { !validPhone(customer.text("phoneNumber")) },
            Triple("deliveryAddress", "error.address.outOfZone", "Adres jest poza strefą dostawy").takeIf { !inZone },
            Triple("paymentType", "error.paymentType", "Wybierz sposób płatności").takeIf { paymentType !in data.paymentTypes(r, type) },
            Triple("paymentType", "error.promo.paymentType", "Kod promocyjny wymaga innego sposobu płatności")
                .takeIf { e.promo?.paymentTypes != null && paymentType !in e.promo.paymentTypes },
            Triple("deliveryTime", "error.restaurant.closed", "Restauracja jest teraz zamknięta")
                .takeIf { open == null || time.isBefore(open.first) || deliveryTime > open.second.toEpochMilli() + prepare }
        ))
        val o = Order(UUID.randomUUID().toString(), orders.size + 1001, s.userId, s.deviceUuid, r.id, type, now(), deliveryTime,
            b as ObjectNode, e.basket, e.gross, e.amount, paymentType, paymentType in listOf("ONLINE", "CARD_ONLINE", "WEBPAYMENT", "TRANSFER"))
        orders += o
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
        return mapOf("uuid" to o.uuid, "orderNo" to o.number.toString(), "totalGross" to o.totalGross, "totalAmount" to o.totalAmount,
            "orderStatus" to status(o), "deliveryTime" to fmt.format(Instant.ofEpochMilli(o.deliveryTime)))
    }

    /** Orders paid online wait for their payment; from then (or from placing) each status lasts statusStepMillis. */
    private fun status(o: Order): String {
        if (o.paymentStatus == "CANCELED") return "PAYMENT_CANCEL"
        if (o.online && o.paidAt == null) return "GETORDER"
        val steps = if (o.deliveryType == "DELIVERY") listOf("GETORDER", "COOKING", "PACKING", "DELIVERY", "DELIVERED")
        else listOf("GETORDER", "COOKING", "PACKING", "READY_FOR_PICKUP", "PICKED_UP")
        return steps[((now() - (o.paidAt ?: o.placedAt)) / statusStepMillis).toInt().coerceIn(0, steps.lastIndex)]
    }

    private fun paymentMap(o: Order) = if (o.online) mapOf("provider" to "PAYU", "externalStatus" to o.paymentStatus) else null

    private fun orderMap(o: Order): Map<String, Any?> {
        val r = data.restaurant(o.restaurantId)!!
        fun line(l: JsonNode): Map<String, Any?> = mapOf("product" to l.path("product"), "qty" to l.path("quantity").asInt(),
            "price" to l.path("positionPrice").decimalValue(), "guid" to l.path("uuid").asText(null),
            "parentGuid" to l.path("parentUuid").asText(null), "children" to emptyList<Any>())
        return mapOf(
            "uuid" to o.uuid, "totalGross" to o.totalGross, "totalAmount" to o.totalAmount,
            "cellPhone" to o.submit.path("customer").text("phoneNumber"), "deliveryTime" to o.deliveryTime, "currency" to "PLN",
            "addedAtDate" to o.placedAt, "status" to status(o), "restaurant" to data.restaurantDetails(r, o.deliveryType, Instant.ofEpochMilli(now()), zone),
            "deliveryNotes" to o.submit.get("deliveryNotes"), "deliveryAddress" to o.submit.get("deliveryAddress"),
            "orderLines" to o.basket.path("basketLines").filter { !it.has("hints") }.map { line(it) }, "deliveryType" to o.deliveryType,
            "isRestaurantStillAvailable" to true, "paymentType" to o.paymentType, "isInvoice" to o.submit.path("invoice").asBoolean(),
            "payment" to paymentMap(o)
        )
    }

    // ---- payment provider ----

    private fun payu(call: Call): Any? {
        val b = call.body
        call.match("GET", "v1/payu/payment-methods")?.let {
            return mapOf("payByLinks" to data.payByLinks.map {
                mapOf("value" to it.value, "name" to it.name, "brandImageUrl" to "${baseUrl}img/payu/${it.value}.png", "status" to "ENABLED")
            }, "cardTokens" to emptyList<Any>())
        }
        call.match("GET", "v1/payu/restaurant/*/merchant")?.let { (id) -> return mapOf("merchantPosId" to restaurant(id).merchantPosId) }
        call.match("POST", "v1/payu/payment")?.let {
            val o = ownOrder(call, b.text("orderUuid"))
            val method = b.path("paymentMethod")
            val type = method.text("paymentType")
            val value = method.text("paymentValue")
            val blikCode = method.text("authorizationCode")
            errors(listOfNotNull(
                Triple("orderUuid", "error.order.notOnline", "Zamówienie nie jest płatne online").takeIf { !o.online },
                Triple("orderUuid", "error.order.paid", "Zamówienie jest już opłacone").takeIf { o.paymentStatus == "COMPLETED" },
                Triple("paymentType", "error.paymentType", "Nieobsługiwany sposób płatności").takeIf { type !in listOf("PBL", "CARD_TOKEN") || value.isEmpty() },
                Triple("authorizationCode", "error.blik", "Nieprawidłowy kod BLIK").takeIf { blikCode.isNotEmpty() && !Regex("\\d{6}").matches(blikCode) }
            ))
            o.payments.add(b)
            o.paymentStatus = "PENDING"
            // a BLIK code is confirmed in the bank's app: no page to open; everything else goes through the provider's page
            val redirect = if (value == "blik" && blikCode.isNotEmpty()) null else "${baseUrl}payu/pay/${o.uuid}"
            return mapOf("redirectUri" to redirect, "authNeeded" to (type == "CARD_TOKEN"))
        }
        return null
    }

    // ---- push service ----

    private fun push(call: Call): Any {
        val auth = call.request.getHeader("Authorization") ?: ""
        val b = call.body as? ObjectNode ?: throw ApiError(400, emptyList())
        fun basic() = data.pushApps.firstOrNull {
            auth == "Basic " + Base64.getEncoder().encodeToString("${it.token}:${it.secret}".toByteArray())
        } ?: throw Unauthorized()
        call.match("POST", "push/v1/devices")?.let {
            val app = basic()
            if (b.text("app_id") != app.appId || b.text("registration_id").isEmpty()) throw ApiError(400, emptyList())
            val old = b.text("old_registration_id").takeIf { it.isNotEmpty() }?.let { pushDevices.remove(it) }
            old?.get("user")?.let { b.set<JsonNode>("user", it) }
            pushDevices[b.text("registration_id")] = b
            return mapOf<String, Any>()
        }
        call.match("PUT", "push/v1/devices/*/user")?.let { (id) ->
            basic()
            (pushDevices[id] ?: throw notFound()).set<JsonNode>("user", b)
            return mapOf<String, Any>()
        }
        call.match("POST", "push/v1/pushes/*/status")?.let { (id) ->
            basic()
            pushStatuses.add(b.deepCopy().put("push_id", id))
            return mapOf<String, Any>()
        }
        call.match("POST", "push/v1/events")?.let {
            if (data.pushApps.none { auth == "Bearer ${it.eventsToken}" }) throw Unauthorized()
            pushEvents.add(b)
            return mapOf<String, Any>()
        }
        throw notFound()
    }
}
