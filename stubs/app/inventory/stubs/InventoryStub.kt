/*
 * Stand-in for the inventory server (no real one can be had here): a small working replacement
 * with in-memory data seeded from stubs/seed.json. It serves every endpoint of the app's
 * InventoryApi over HTTP on 127.0.0.1 (a free port) with the app's own JSON shapes and real rules,
 * and answers the UDP discovery probe "INVENTORY_DISCOVER" (port 8788) once startDiscovery() runs.
 */
package app.inventory.stubs

import app.inventory.android.data.BranchesRequest
import app.inventory.android.data.CatalogItem
import app.inventory.android.data.CountItemRequest
import app.inventory.android.data.CountStartRequest
import app.inventory.android.data.CreateUserRequest
import app.inventory.android.data.LoginRequest
import app.inventory.android.data.PermissionFlag
import app.inventory.android.data.PermissionUpdateRequest
import app.inventory.android.data.Product
import app.inventory.android.data.Tenant
import app.inventory.android.data.UpdateUserRequest
import app.inventory.android.data.UpsertRequest
import app.inventory.android.data.User
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

@Serializable
data class SeedUser(
    val id: String,
    val name: String,
    val role: String = "repositor",
    val email: String? = null,
    val active: Boolean = true,
    /** PIN per branch id. */
    val pins: Map<String, String> = emptyMap(),
    val permissions: Map<String, Boolean> = emptyMap(),
)

@Serializable
data class Seed(
    val tenants: List<Tenant>,
    val permissions: List<PermissionFlag>,
    val users: List<SeedUser>,
    val products: Map<String, List<Product>>,
    val catalog: List<CatalogItem>,
)

class InventoryStub(seed: Seed = defaultSeed()) {
    /** An HTTP error with the `{ "error": … }` body. */
    class Failure(val code: Int, message: String) : Exception(message)

    private class Session(val token: String, val userId: String, val tenantId: String, val deviceId: String, val deviceName: String)
    private class Count(val id: String, val tenantId: String, val label: String?, val startedAt: String) {
        var status = "open"
        val counted = LinkedHashMap<String, Pair<String, Int>>()
    }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val lock = Any()
    private val tenants = seed.tenants
    private val flags = seed.permissions
    val users = seed.users.associateBy { it.id }.toMutableMap()
    private val products = seed.products.mapValues { (_, list) -> list.associateBy { it.barcode }.toMutableMap() }.toMutableMap()
    private val catalog = seed.catalog
    private val sessions = mutableMapOf<String, Session>()
    private val counts = LinkedHashMap<String, Count>()

    private var http: HttpServer? = null
    private var lanHttp: HttpServer? = null
    private var udp: DatagramSocket? = null

    /** The base URL on 127.0.0.1, once started. */
    lateinit var url: String
        private set

    /** Starts the HTTP server on 127.0.0.1 and a free port; returns this. */
    fun start(): InventoryStub {
        val server = listen(InetAddress.getLoopbackAddress())
        http = server
        url = "http://127.0.0.1:${server.address.port}"
        return this
    }

    /** Answers discovery probes on [port]; the reply names an HTTP listener on the probed address. */
    fun startDiscovery(port: Int = 8788) {
        val socket = DatagramSocket(null).apply { reuseAddress = true; broadcast = true; bind(InetSocketAddress(port)) }
        udp = socket
        Thread {
            val buffer = ByteArray(512)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { socket.receive(packet) }.onFailure { return@Thread }
                if (String(packet.data, 0, packet.length) != "INVENTORY_DISCOVER") continue
                val local = DatagramSocket().use { it.connect(packet.address, packet.port); it.localAddress }
                val lan = synchronized(lock) { lanHttp ?: listen(local).also { lanHttp = it } }
                val lanUrl = "http://${local.hostAddress}:${lan.address.port}"
                val reply = buildJsonObject {
                    put("service", "inventory")
                    put("name", "Servidor de prueba")
                    put("url", lanUrl)
                    put("publicUrl", url)
                    put("host", local.hostAddress)
                    put("port", lan.address.port)
                }.toString().toByteArray()
                runCatching { socket.send(DatagramPacket(reply, reply.size, packet.socketAddress)) }
            }
        }.apply { isDaemon = true }.start()
    }

    /** Stops answering on the LAN address (the loopback URL keeps working). */
    fun stopLan() {
        synchronized(lock) { lanHttp?.stop(0); lanHttp = null }
    }

    fun stop() {
        udp?.close()
        stopLan()
        http?.stop(0)
    }

    /** A product of [tenantSlug], for checks. */
    fun product(tenantSlug: String, barcode: String): Product? =
        synchronized(lock) { products[tenant(tenantSlug).id]?.get(barcode) }

    /** Revokes every session of [userId], as the server does when a device is removed. */
    fun revokeSessions(userId: String) = synchronized(lock) { sessions.values.removeAll { it.userId == userId } }

    private fun listen(address: InetAddress): HttpServer =
        HttpServer.create(InetSocketAddress(address, 0), 0).apply {
            executor = Executors.newFixedThreadPool(4)
            createContext("/api/") { ex -> respond(ex) }
            start()
        }

    private fun respond(ex: HttpExchange) {
        val (code, body) = try {
            val text = ex.requestBody.readBytes().decodeToString()
            200 to synchronized(lock) { route(ex, text) }
        } catch (e: Failure) {
            e.code to buildJsonObject { put("error", e.message) }
        } catch (e: Exception) {
            400 to buildJsonObject { put("error", e.message ?: "pedido invalido") }
        }
        val bytes = if (body == JsonNull) ByteArray(0) else body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(if (bytes.isEmpty() && code == 200) 204 else code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, text: String): JsonElement {
        val method = ex.requestMethod
        val parts = ex.requestURI.rawPath.removePrefix("/api/").trimEnd('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        fun session() = sessions[token] ?: throw Failure(401, "Sesion vencida o invalida")
        fun admin() = session().also { if (users.getValue(it.userId).role != "admin") throw Failure(403, "Solo el admin") }
        return when {
            method == "POST" && parts == listOf("auth", "login") -> login(json.decodeFromString(LoginRequest.serializer(), text))
            method == "POST" && parts == listOf("auth", "logout") -> { sessions.remove(session().token); JsonNull }
            method == "POST" && parts == listOf("auth", "branches") -> branches(json.decodeFromString(BranchesRequest.serializer(), text).email)
            method == "GET" && parts == listOf("auth", "me") -> me(session())
            method == "GET" && parts == listOf("health") -> obj("ok" to json.encodeToJsonElement(true), "products" to json.encodeToJsonElement(products.values.sumOf { it.size }))
            method == "GET" && parts.size == 2 && parts[0] == "tenants" -> obj("tenant" to enc(tenant(parts[1])))
            method == "GET" && parts == listOf("branches") -> { admin(); obj("branches" to enc(tenants)) }
            parts[0] == "products" || parts[0] == "scan" || parts[0] == "reorder" -> productRoute(method, parts, query, text, session())
            parts[0] == "catalog" -> catalogRoute(parts, query)
            parts[0] == "counts" -> countRoute(method, parts, text, session())
            parts[0] == "users" -> userRoute(method, parts, text, admin())
            else -> throw Failure(404, "No existe ${ex.requestURI.path}")
        }
    }

    private fun login(req: LoginRequest): JsonElement {
        val tenant = tenant(req.slug ?: throw Failure(400, "Falta la sucursal"))
        val email = req.email?.trim()?.lowercase()
        val user = users.values.firstOrNull { u ->
            u.active && u.pins[tenant.id] == req.pin && (email == null || u.email?.lowercase() == email)
        } ?: throw Failure(401, "PIN incorrecto")
        val s = Session(UUID.randomUUID().toString(), user.id, tenant.id, "d-" + UUID.randomUUID().toString().take(8), req.deviceName)
        sessions[s.token] = s
        return obj(
            "token" to enc(s.token),
            "expiresAt" to enc(Instant.now().plusSeconds(86_400).toString()),
            "deviceId" to enc(s.deviceId),
            "deviceName" to enc(s.deviceName),
            "tenant" to enc(tenant),
            "user" to enc(user(user, tenant.id)),
            "permissions" to enc(allowed(user)),
        )
    }

    private fun branches(email: String): JsonElement {
        val user = users.values.firstOrNull { it.active && it.email.equals(email.trim(), ignoreCase = true) }
            ?: throw Failure(404, "No hay ninguna cuenta con ese email")
        return obj("branches" to enc(tenants.filter { it.id in user.pins }))
    }

    private fun me(s: Session): JsonElement {
        val user = users.getValue(s.userId)
        val tenant = tenants.first { it.id == s.tenantId }
        return obj(
            "deviceId" to enc(s.deviceId),
            "deviceName" to enc(s.deviceName),
            "tenant" to enc(tenant),
            "user" to enc(user(user, tenant.id)),
            "role" to enc(user.role),
            "permissions" to enc(allowed(user)),
        )
    }

    private fun productRoute(method: String, parts: List<String>, query: Map<String, String>, text: String, s: Session): JsonElement {
        val stock = products.getOrPut(s.tenantId) { mutableMapOf() }
        return when {
            parts[0] == "reorder" -> {
                val min = query["min"]?.toInt() ?: 0
                obj("products" to enc(stock.values.filter { it.stock <= min }))
            }
            parts[0] == "scan" -> {
                val p = stock[parts[1]]
                val c = catalog.firstOrNull { it.ean == parts[1] }
                obj("source" to enc(if (p != null) "inventory" else if (c != null) "catalog" else "none"), "product" to enc(p), "catalog" to enc(c))
            }
            method == "GET" && parts.size == 1 -> {
                val q = query["q"]?.trim()?.lowercase().orEmpty()
                obj("products" to enc(stock.values.filter { q.isEmpty() || q in "${it.name} ${it.brand.orEmpty()} ${it.barcode}".lowercase() }))
            }
            method == "GET" && parts.size == 3 && parts[1] == "barcode" ->
                obj("product" to enc(stock[parts[2]] ?: throw Failure(404, "El producto no esta en el inventario")))
            method == "POST" && parts.size == 1 -> upsert(stock, json.decodeFromString(UpsertRequest.serializer(), text), s)
            method == "PATCH" && parts.size == 2 -> upsert(stock, json.decodeFromString(UpsertRequest.serializer(), text).copy(barcode = parts[1]), s)
            else -> throw Failure(404, "No existe")
        }
    }

    private fun upsert(stock: MutableMap<String, Product>, req: UpsertRequest, s: Session): JsonElement {
        val user = users.getValue(s.userId)
        if (req.price != null && !(user.role == "admin" || user.permissions["edit_price"] == true)) {
            throw Failure(403, "No tenes permiso para cambiar precios")
        }
        val old = stock[req.barcode]
        val base = old ?: Product(barcode = req.barcode, name = req.name?.takeIf { it.isNotBlank() } ?: throw Failure(400, "El producto necesita un nombre"))
        val updated = base.copy(
            name = req.name?.takeIf { it.isNotBlank() } ?: base.name,
            brand = req.brand ?: base.brand,
            price = req.price ?: base.price,
            stock = (req.stock ?: base.stock) + (req.stockDelta ?: 0),
            grupo = req.grupo ?: base.grupo,
            rubro = req.rubro ?: base.rubro,
            updatedAt = Instant.now().toString(),
            updatedBy = user.name,
        )
        stock[req.barcode] = updated
        return obj("product" to enc(updated), "created" to enc(old == null))
    }

    private fun catalogRoute(parts: List<String>, query: Map<String, String>): JsonElement = when {
        parts.size == 3 && parts[1] == "barcode" -> obj("item" to enc(catalog.firstOrNull { it.ean == parts[2] }))
        parts.size == 2 && parts[1] == "search" -> {
            val q = query["q"]?.trim()?.lowercase().orEmpty()
            val items = catalog.filter { q.isNotEmpty() && q in "${it.name} ${it.brand.orEmpty()} ${it.ean.orEmpty()}".lowercase() }
                .take(query["limit"]?.toInt() ?: 10)
            obj("found" to enc(items.isNotEmpty()), "items" to enc(items), "source" to enc("catalogo"))
        }
        else -> throw Failure(404, "No existe")
    }

    private fun countRoute(method: String, parts: List<String>, text: String, s: Session): JsonElement {
        if (parts.size == 1) {
            return if (method == "POST") {
                val req = json.decodeFromString(CountStartRequest.serializer(), text)
                val c = Count("c" + (counts.size + 1), s.tenantId, req.label, Instant.now().toString())
                counts[c.id] = c
                obj("count" to count(c))
            } else {
                obj("counts" to json.encodeToJsonElement(counts.values.filter { it.tenantId == s.tenantId }.map { count(it) }))
            }
        }
        val c = counts[parts[1]]?.takeIf { it.tenantId == s.tenantId } ?: throw Failure(404, "No existe ese conteo")
        val action = parts.getOrNull(2)
        if (action != null && c.status != "open") throw Failure(409, "El conteo ya esta cerrado")
        val stock = products.getOrPut(s.tenantId) { mutableMapOf() }
        when (action) {
            null -> Unit
            "items" -> {
                val req = json.decodeFromString(CountItemRequest.serializer(), text)
                val (name, n) = c.counted[req.barcode] ?: ((req.name ?: stock[req.barcode]?.name ?: "") to 0)
                c.counted[req.barcode] = name to n + 1
            }
            "apply" -> {
                c.counted.forEach { (barcode, v) -> stock[barcode]?.let { stock[barcode] = it.copy(stock = v.second) } }
                c.status = "applied"
            }
            "cancel" -> c.status = "cancelled"
            else -> throw Failure(404, "No existe")
        }
        return obj("count" to count(c))
    }

    private fun count(c: Count): JsonElement {
        val stock = products[c.tenantId].orEmpty()
        val items = c.counted.map { (barcode, v) ->
            val system = stock[barcode]?.stock
            buildJsonObject {
                put("barcode", barcode)
                put("name", v.first)
                put("counted", v.second)
                put("systemStock", system)
                put("difference", system?.let { v.second - it })
                put("loaded", system != null)
            }
        }
        val differences = c.counted.count { (barcode, v) -> stock[barcode]?.stock != v.second }
        return buildJsonObject {
            put("id", c.id)
            put("label", c.label)
            put("status", c.status)
            put("startedAt", c.startedAt)
            put("items", kotlinx.serialization.json.JsonArray(items))
            put("totals", buildJsonObject {
                put("items", c.counted.size)
                put("counted", c.counted.values.sumOf { it.second })
                put("differences", differences)
                put("missing", c.counted.keys.count { it !in stock })
            })
        }
    }

    private fun userRoute(method: String, parts: List<String>, text: String, s: Session): JsonElement {
        if (parts.size == 1) {
            if (method == "GET") return obj("users" to enc(users.values.map { user(it, it.pins.keys.firstOrNull()) }))
            val req = json.decodeFromString(CreateUserRequest.serializer(), text)
            if (req.name.isBlank()) throw Failure(400, "El operador necesita un nombre")
            if (req.pin.length !in 4..12) throw Failure(400, "El PIN tiene que tener de 4 a 12 digitos")
            val branches = req.branches.ifEmpty { listOf(s.tenantId) }
            val created = SeedUser("u" + UUID.randomUUID().toString().take(8), req.name.trim(), email = req.email, pins = branches.associateWith { req.pin })
            users[created.id] = created
            return obj("user" to enc(user(created, branches.first())))
        }
        val u = users[parts[1]] ?: throw Failure(404, "No existe ese operador")
        return when {
            parts.size == 2 && method == "PATCH" -> {
                val req = json.decodeFromString(UpdateUserRequest.serializer(), text)
                val branches = req.branches ?: u.pins.keys.toList()
                val pin = req.pin
                if (pin != null && pin.length !in 4..12) throw Failure(400, "El PIN tiene que tener de 4 a 12 digitos")
                val updated = u.copy(
                    name = req.name ?: u.name,
                    active = req.active ?: u.active,
                    email = req.email ?: u.email,
                    pins = branches.associateWith { pin ?: u.pins[it] ?: u.pins.values.first() },
                )
                users[u.id] = updated
                if (!updated.active) sessions.values.removeAll { it.userId == u.id }
                obj("user" to enc(user(updated, branches.firstOrNull())))
            }
            parts.size == 2 && method == "DELETE" -> {
                users.remove(u.id)
                sessions.values.removeAll { it.userId == u.id }
                JsonNull
            }
            parts.size == 3 && parts[2] == "permissions" -> {
                if (method == "PUT") {
                    val req = json.decodeFromString(PermissionUpdateRequest.serializer(), text)
                    val unknown = req.permissions.keys - flags.map { it.key }.toSet()
                    if (unknown.isNotEmpty()) throw Failure(400, "Permiso desconocido: ${unknown.first()}")
                    users[u.id] = u.copy(permissions = u.permissions + req.permissions)
                }
                val current = users.getValue(u.id)
                obj("permissions" to enc(flags.map { it.copy(allowed = current.role == "admin" || current.permissions[it.key] == true) }))
            }
            else -> throw Failure(404, "No existe")
        }
    }

    private fun tenant(slug: String): Tenant =
        tenants.firstOrNull { it.slug == slug.trim().lowercase() } ?: throw Failure(404, "No hay ningun comercio con ese codigo")

    private fun allowed(u: SeedUser): List<String> = flags.map { it.key }.filter { u.role == "admin" || u.permissions[it] == true }

    private fun user(u: SeedUser, tenantId: String?) = User(
        id = u.id, name = u.name, role = u.role, active = u.active, email = u.email,
        tenantId = tenantId, branches = u.pins.keys.toList(), tenantName = tenants.firstOrNull { it.id == tenantId }?.name,
    )

    private inline fun <reified T> enc(value: T): JsonElement = json.encodeToJsonElement(value)

    private fun obj(vararg fields: Pair<String, JsonElement>) = kotlinx.serialization.json.JsonObject(fields.toMap())

    companion object {
        /** The seed data of stubs/seed.json. */
        fun defaultSeed(): Seed = Json.decodeFromString(
            Seed.serializer(),
            InventoryStub::class.java.getResource("/seed.json")!!.readText(),
        )
    }
}
