package app.inventory.android.data

import android.app.Application
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

private const val REDISCOVER_MS = 45_000L // re-buscar en la red cada ~45 s

/**
 * Public, unlike its private neighbours, so other files can use it.
 */
const val ROLE_ADMIN = "admin"

private const val TAG = "InventoryApp"

// estado global del celular: la sesion, la URL del server, las preferencias y
// las llamadas al server de inventario.
class AppViewModel(application: Application) : AndroidViewModel(application) {

    internal val store = SessionStore(application)
    /** preferencias del celular (tema, tamano de texto, sonido, pantalla encendida). */
    private val settingsStore = SettingsStore(application)
    /** la boveda de sesion gobernada por biometria. */
    internal val boveda = BovedaDeSesion(application)

    /** true si el celular tiene biometria lista para usar. */
    val biometriaDisponible: Boolean = runCatching {
        BiometricManager.from(getApplication<Application>())
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
    }.getOrDefault(false)

    private val _haySesionEnLaBoveda = MutableStateFlow(false)
    /** true si hay una sesion guardada detras de la biometria. */
    val haySesionEnLaBoveda: StateFlow<Boolean> = _haySesionEnLaBoveda.asStateFlow()

    internal val _session = MutableStateFlow<SessionState>(SessionState.Loading)
    val session: StateFlow<SessionState> = _session.asStateFlow()

    // URL GUARDADA: la del servidor oficial.
    internal val _serverUrl = MutableStateFlow("https://inventario.example")
    val serverUrl: StateFlow<String> = _serverUrl.asStateFlow()

    // URL EN USO: la guardada o, si un server de la LAN reconoce la sesion, su IP.
    internal val _effectiveUrl = MutableStateFlow("https://inventario.example")
    val effectiveUrl: StateFlow<String> = _effectiveUrl.asStateFlow()

    /** true cuando la ruta en uso es la de un server de la LAN. */
    private val _localRoute = MutableStateFlow(false)
    val localRoute: StateFlow<Boolean> = _localRoute.asStateFlow()

    internal val _servers = MutableStateFlow<List<DiscoveredServer>>(emptyList())
    val servers: StateFlow<List<DiscoveredServer>> = _servers.asStateFlow()

    /** las preferencias del celular; los setters de abajo las cambian. */
    val settings: StateFlow<AppSettings> = settingsStore.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    /** el conteo de stock abierto, o null si no hay. */
    private val _count = MutableStateFlow<CountSession?>(null)
    val count: StateFlow<CountSession?> = _count.asStateFlow()

    /** los productos bajo el stock minimo, de la ultima consulta de `reorder`. */
    private val _reorder = MutableStateFlow<List<Product>>(emptyList())
    val reorder: StateFlow<List<Product>> = _reorder.asStateFlow()

    internal val _deviceName = MutableStateFlow("")
    val deviceName: StateFlow<String> = _deviceName.asStateFlow()

    // quien esta logueado en este celular (nombre, rol y el local)
    internal val _userName = MutableStateFlow("")
    val userName: StateFlow<String> = _userName.asStateFlow()
    internal val _role = MutableStateFlow("")
    val role: StateFlow<String> = _role.asStateFlow()
    internal val _tenantSlug = MutableStateFlow("")
    val tenantSlug: StateFlow<String> = _tenantSlug.asStateFlow()
    internal val _tenantName = MutableStateFlow("")
    val tenantName: StateFlow<String> = _tenantName.asStateFlow()

    /** el correo de la cuenta que entro en este celular. */
    internal val _userEmail = MutableStateFlow("")
    val userEmail: StateFlow<String> = _userEmail.asStateFlow()

    /**
     * que puede hacer quien entro. El server las manda en `me` como lista de
     * nombres. Vacia hasta que `me` responde.
     */
    internal val _permissions = MutableStateFlow<List<String>>(emptyList())
    val permissions: StateFlow<List<String>> = _permissions.asStateFlow()

    private val _userPermissions = MutableStateFlow<List<PermissionFlag>>(emptyList())
    /** el mapa de permisos del ultimo usuario consultado. */
    val userPermissions: StateFlow<List<PermissionFlag>> = _userPermissions.asStateFlow()

    /** el estado de salud que informa el server. */
    private val _health = MutableStateFlow<HealthResponse?>(null)
    val health: StateFlow<HealthResponse?> = _health.asStateFlow()

    /** el admin tiene todos los permisos. */
    val isAdmin: Boolean get() = _role.value == ROLE_ADMIN

    /** ¿la sesion tiene el permiso `permission`? El admin los tiene todos. */
    fun can(permission: String): Boolean = isAdmin || permission in _permissions.value

    /**
     * re-valida la identidad contra el server y actualiza usuario, rol, permisos
     * y local. Sobre un 401 limpia la sesion. Devuelve si hay token y nombre de
     * usuario.
     */
    suspend fun refreshIdentity(): Boolean = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext false
        runCatching { call(meAction) }
            .onSuccess { me ->
                val name = me.user?.name ?: ""
                val role = me.user?.role ?: me.role
                if (name.isNotBlank()) {
                    store.updateUser(name, role)
                    _userName.value = name
                    _role.value = role
                }
                _permissions.value = me.permissions
                val t = me.tenant
                if (t != null && t.slug.isNotBlank()) {
                    store.updateTenant(t.slug, t.name)
                    _tenantSlug.value = t.slug
                    _tenantName.value = t.name
                }
            }
            .onFailure { e ->
                if (e is HttpException && e.code() == 401) {
                    store.clearSession()
                    synchronized(apiLock) { apiInstance = null }
                }
            }
        token != null && _userName.value.isNotBlank()
    }

    // cliente de API, recreado si cambia la URL
    @Volatile internal var apiInstance: InventoryApi? = null
    @Volatile private var apiUrl: String = ""
    @Volatile internal var token: String? = null
    internal val apiLock = Any()

    /** la sesion abierta desde la boveda, mientras esta en uso. */
    @Volatile internal var sesionEnMemoria: SesionCifrada? = null

    init {
        viewModelScope.launch {
            store.state.collect(SessionCollector(this@AppViewModel))
        }
        // con la primera sesion: ruta local, identidad y conteo abierto
        viewModelScope.launch {
            store.state.first { it.token != null }
            preferLocalServer()
            refreshIdentity()
            refreshOpenCount()
        }
        _haySesionEnLaBoveda.value = boveda.haySesion()
        // mientras hay sesion, re-chequea la LAN cada 45s
        viewModelScope.launch {
            while (isActive) {
                delay(REDISCOVER_MS)
                if (!token.isNullOrBlank()) preferLocalServer()
            }
        }
    }

    fun api(): InventoryApi = apiFor(_effectiveUrl.value)

    private fun apiFor(url: String): InventoryApi = synchronized(apiLock) {
        val current = apiInstance
        if (current == null || apiUrl != url) ApiFactory.create(url) { token }
            .also {
                apiInstance = it
                apiUrl = url
            }
        else current
    }

    /** llamada autenticada contra la ruta EN USO: si la ruta local no responde,
     *  se pasa a la guardada y se reintenta una vez. */
    internal suspend fun <T> call(block: suspend (InventoryApi) -> T): T = withContext(Dispatchers.IO) {
        val ruta = _effectiveUrl.value
        try {
            block(apiFor(ruta))
        } catch (e: IOException) {
            val guardada = _serverUrl.value
            if (ruta == guardada) throw e
            Log.w(TAG, "la ruta local ($ruta) no responde; se usa $guardada")
            _effectiveUrl.value = guardada
            _localRoute.value = false
            synchronized(apiLock) { apiInstance = null }
            block(apiFor(guardada))
        }
    }

    /** llamada sin token, con el mismo reintento contra la ruta guardada. */
    internal suspend fun <T> callAnon(block: suspend (InventoryApi) -> T): T = withContext(Dispatchers.IO) {
        val ruta = _effectiveUrl.value
        try {
            block(ApiFactory.create(ruta) { null })
        } catch (e: IOException) {
            val guardada = _serverUrl.value
            if (ruta == guardada) throw e
            block(ApiFactory.create(guardada) { null })
        }
    }

    // ---- los servidores de la LAN ----

    /** busca los servers de la LAN, guarda la lista en `servers` y la devuelve. */
    suspend fun discover(): List<DiscoveredServer> = withContext(Dispatchers.IO) {
        val found = ServerDiscovery.discover()
        _servers.value = found
        found
    }

    /**
     * Si la ruta en uso no es un server de la LAN, prueba la sesion contra cada
     * uno y pasa a usar el primero que la reconoce. Despues, si el server de la
     * URL guardada esta en la LAN, la guardada pasa a ser su URL publica.
     */
    internal suspend fun preferLocalServer() {
        val found = discover()
        if (found.isEmpty()) return
        val enUso = _effectiveUrl.value
        if (found.none { it.url == enUso }) {
            // me() con timeouts cortos para no colgar el sondeo
            var local: DiscoveredServer? = null
            for (s in found) {
                val anduvo = runCatching {
                    ApiFactory.create(s.url, 2L, 5L) { token }.me()
                }.isSuccess
                if (anduvo) { local = s; break }
            }
            if (local == null) {
                Log.w(TAG, "ningun server de la LAN (${found.size}) reconoce la sesion")
                return
            }
            _effectiveUrl.value = local.url
            _localRoute.value = true
            synchronized(apiLock) { apiInstance = null }
            Log.i(TAG, "ruta local activa: ${local.url}")
        }
        val estable = found.firstOrNull { it.url == _serverUrl.value } ?: return
        val nueva = estable.publicUrl.ifBlank { "https://inventario.example" }
        _serverUrl.value = nueva
        store.saveServerUrl(nueva)
        Log.i(TAG, "URL guardada actualizada a $nueva")
    }

    /** guarda una nueva URL del server y pasa a usarla. */
    fun updateServerUrl(url: String) {
        viewModelScope.launch {
            val nueva = url.trim().trimEnd('/')
            if (nueva.isBlank() || nueva == _serverUrl.value) return@launch
            store.saveServerUrl(nueva)
            _serverUrl.value = nueva
            _effectiveUrl.value = nueva
            refreshLocalRoute()
            synchronized(apiLock) { apiInstance = null }
        }
    }

    /** elige la ruta en uso sin tocar la URL guardada. */
    fun useServerUrl(url: String) {
        val nueva = url.trim().ifBlank { "https://inventario.example" }.trimEnd('/')
        if (nueva == _effectiveUrl.value) return
        _effectiveUrl.value = nueva
        refreshLocalRoute()
        synchronized(apiLock) { apiInstance = null }
    }

    /** marca si la ruta en uso es la de algun server de la LAN. */
    internal fun refreshLocalRoute() {
        _localRoute.value = _servers.value.any { it.url == _effectiveUrl.value }
    }

    /** entra con PIN al server de [url] y guarda la sesion; si falla, lanza el motivo legible. */
    suspend fun login(
        url: String,
        slug: String = "",
        email: String = "",
        pin: String,
    ): Unit = withContext(Dispatchers.IO) { loginFlow(url, pin, slug, email).orDescribed() }

    /** entra con el codigo de comercio y el PIN; un codigo en blanco falla sin pedir nada. */
    suspend fun loginCodigo(url: String, codigo: String, pin: String) {
        val tenant = lookupStore(codigo).orDescribed()
        login(url, tenant.slug, "", pin)
    }

    /** entra con la sesion de la boveda, ya validada la biometria. */
    suspend fun loginBiometria(): Unit = desbloquear().orDescribed()

    /** las sucursales del correo, o el motivo legible del fallo. */
    suspend fun discoverTenants(email: String): List<Tenant> = branches(email).orDescribed()

    /** busca un local por su slug, sin sesion. */
    suspend fun lookupStore(slug: String): Result<Tenant> = withContext(Dispatchers.IO) {
        lookupStoreFlow(slug)
    }

    /** olvida el local elegido. */
    fun forgetStore() {
        viewModelScope.launch {
            store.updateTenant("", "")
            _tenantSlug.value = ""
            _tenantName.value = ""
        }
    }

    /** las sucursales asociadas a un correo, sin sesion. */
    suspend fun branches(email: String): Result<List<Tenant>> = withContext(Dispatchers.IO) {
        branchesLookup(email)
    }

    // ---- conteo de stock ----

    /** abre un conteo de stock; devuelve null si fallo. */
    suspend fun startCount(label: String? = null): CountSession? = withContext(Dispatchers.IO) {
        val result = runCatching {
            api().startCount(CountStartRequest(label)).count
        }
        result.onSuccess { _count.value = it }
        result.getOrNull()
    }

    /** cuenta un producto en el conteo abierto; null si no hay conteo abierto o fallo. */
    suspend fun countItem(barcode: String, name: String? = null): CountSession? = withContext(Dispatchers.IO) {
        val id = _count.value?.id ?: return@withContext null
        val result = runCatching {
            api().countItem(id, CountItemRequest(barcode, name)).count
        }
        result.onSuccess { _count.value = it }
        result.getOrNull()
    }

    /** aplica el conteo abierto. */
    suspend fun applyCount(): Result<CountSession> = withContext(Dispatchers.IO) {
        val id = _count.value?.id
            ?: return@withContext Result.failure(IllegalStateException("No hay ningun conteo abierto"))
        val result = runCatching {
            api().applyCount(id).count ?: throw IllegalStateException("respuesta vacia")
        }
        result.onSuccess { _count.value = it }
        result
    }

    /** cancela el conteo abierto. */
    suspend fun cancelCount(): Result<CountSession> = withContext(Dispatchers.IO) {
        val id = _count.value?.id
            ?: return@withContext Result.failure(IllegalStateException("No hay ningun conteo abierto"))
        val result = runCatching {
            api().cancelCount(id).count ?: throw IllegalStateException("respuesta vacia")
        }
        result.onSuccess { _count.value = it }
        result
    }

    /** trae del server el conteo abierto, si hay. */
    suspend fun refreshOpenCount(): CountSession? = withContext(Dispatchers.IO) {
        val result = runCatching {
            api().counts().counts.firstOrNull { it.status == "open" }
                ?.let { api().count(it.id).count }
        }
        result.onSuccess { _count.value = it }
        result.getOrNull()
    }

    // ---- permisos por usuario ----

    /**
     * Trae el mapa de permisos de un usuario. Si falla, deja el motivo en
     * `permissionsError`; si anda, lo borra.
     */
    suspend fun loadUserPermissions(userId: String): List<PermissionFlag> = withContext(Dispatchers.IO) {
        runCatching { api().userPermissions(userId).permissions }
            .onSuccess { _userPermissions.value = it; _permissionsError.value = null }
            .onFailure { _permissionsError.value = describe(it) }
            .getOrElse { emptyList() }
    }

    /** prende o apaga un permiso puntual de un usuario. */
    suspend fun setPermission(userId: String, key: String, allowed: Boolean): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching { api().setUserPermissions(userId, PermissionUpdateRequest(mapOf(key to allowed))).permissions }
                .onSuccess { _userPermissions.value = it; _permissionsError.value = null }
                .onFailure { _permissionsError.value = describe(it) }
                .map { }
        }

    /** el ultimo error del mapa de permisos, o null. */
    private val _permissionsError = MutableStateFlow<String?>(null)
    val permissionsError: StateFlow<String?> = _permissionsError.asStateFlow()

    fun reportPermissionsError(message: String) { _permissionsError.value = message }

    // ---- productos con el stock bajo el minimo ----

    /** trae los productos debajo del stock minimo y los guarda en `reorder`. */
    suspend fun refreshReorder(min: Int = 0): List<Product> = withContext(Dispatchers.IO) {
        runCatching { api().reorder(min).products }
            .onSuccess { _reorder.value = it }
            .getOrElse { emptyList() }
    }

    // ---- ajustes del celular ----

    fun setThemeMode(mode: ThemeMode) { viewModelScope.launch { settingsStore.setThemeMode(mode) } }
    fun setFontSize(size: FontSize) { viewModelScope.launch { settingsStore.setFontSize(size) } }
    fun setSoundEnabled(enabled: Boolean) { viewModelScope.launch { settingsStore.setSoundEnabled(enabled) } }
    fun setKeepScreenOn(enabled: Boolean) { viewModelScope.launch { settingsStore.setKeepScreenOn(enabled) } }

    // ---- biometria: la boveda de sesion ----

    /**
     * Guarda la sesion actual en la boveda, la activa y borra la sesion del
     * store. Devuelve false si no hay sesion o no se pudo guardar.
     */
    suspend fun activarBiometria(): Boolean = withContext(Dispatchers.IO) {
        val tok = token
        if (tok.isNullOrBlank()) return@withContext false
        val dispositivo = _deviceName.value
        val sesion = SesionCifrada(
            tok,
            dispositivo,
            dispositivo,
            store.deviceKey(),
            _userName.value,
            _role.value,
            _tenantSlug.value,
            _tenantName.value,
            _userEmail.value,
            _serverUrl.value,
        )
        if (!boveda.guardar(sesion)) return@withContext false
        boveda.activar()
        sesionEnMemoria = sesion
        store.clearSession()
        _haySesionEnLaBoveda.value = true
        true
    }

    /** desactiva la biometria. */
    suspend fun desactivarBiometria() {
        withContext(Dispatchers.IO) {
            boveda.desactivar()
            _haySesionEnLaBoveda.value = false
        }
    }

    /**
     * Abre la sesion guardada detras de la biometria, validando el token con
     * `me` contra su server. Si el server responde 401, borra la boveda.
     */
    suspend fun desbloquear(): Result<Unit> = withContext(Dispatchers.IO) {
        val sesion = boveda.leer()
            ?: return@withContext Result.failure(IllegalStateException("no hay ninguna sesion guardada en este celular"))
        val urlSesion = sesion.serverUrl.takeIf { it.isNotBlank() }
            ?: "https://inventario.example"
        val cliente = ApiFactory.create(urlSesion) { sesion.token }
        runCatching {
            val me = cliente.me()
            sesionEnMemoria = sesion
            token = sesion.token
            _userName.value = sesion.userName
            _role.value = sesion.userRole
            _tenantSlug.value = sesion.tenantSlug
            _tenantName.value = sesion.tenantName
            _userEmail.value = sesion.userEmail
            _deviceName.value = sesion.deviceName
            // los permisos no se guardan en la boveda: vienen de me()
            _permissions.value = me.permissions
            _session.value = SessionState.SignedIn(sesion.deviceName, urlSesion, sesion.userName, sesion.userRole)
            synchronized(apiLock) { apiInstance = null }
        }.onFailure {
            if (it is HttpException && it.code() == 401) {
                boveda.borrar()
                _haySesionEnLaBoveda.value = false
                sesionEnMemoria = null
            }
        }
    }

    /**
     * Cierra la sesion. Con la biometria activada no avisa al server, asi el
     * token de la boveda sigue sirviendo.
     */
    suspend fun logout() {
        if (!boveda.estaActivada()) runCatching { call(logoutAction) }
        sesionEnMemoria = null
        store.clearSession()
        token = null
        _session.value = SessionState.SignedOut
        synchronized(apiLock) { apiInstance = null }
    }

    /** pide el estado de salud del server. */
    suspend fun refreshHealth(): HealthResponse? = withContext(Dispatchers.IO) {
        val salud = runCatching { call(healthAction) }.getOrNull()
        if (salud != null) _health.value = salud
        salud
    }

    /** busca un codigo de barras en el inventario y, si no esta, en el catalogo. */
    suspend fun resolveBarcode(barcode: String): ProductState = withContext(Dispatchers.IO) {
        val local = runCatching { call(byBarcodeCall(barcode)).product }.getOrNull()
        if (local != null) return@withContext ProductState.Existing(local, null)

        runCatching {
            call(scanResponseCall(barcode))
        }
            .map { response ->
                response.catalog?.let { ProductState.New(it) } ?: ProductState.NotFound(barcode)
            }
            .getOrElse { error -> ProductState.Error(describe(error)) }
    }

    /** item del catalogo externo por codigo de barras. */
    suspend fun catalogByBarcode(barcode: String): CatalogItem? = withContext(Dispatchers.IO) {
        runCatching { call { catalogByBarcodeCall(it, barcode) }.item }.getOrNull()
    }

    /** busqueda en el inventario. */
    suspend fun searchLocal(query: String): List<Product> = withContext(Dispatchers.IO) {
        runCatching { call(searchLocalCall(query)).products }.getOrElse { emptyList() }
    }

    /** busqueda en el catalogo externo. */
    suspend fun searchCatalog(query: String): List<CatalogItem> = withContext(Dispatchers.IO) {
        runCatching { call(catalogSearchCall(query)).items }.getOrElse { emptyList() }
    }

    /** crea o actualiza un producto. */
    suspend fun saveProduct(
        barcode: String,
        name: String,
        brand: String?,
        price: Double?,
        stock: Int?,
        grupo: String? = null,
        rubro: String? = null,
    ): Result<Product> = withContext(Dispatchers.IO) {
        saveProductAction(barcode, name, brand, price, stock, grupo, rubro)
    }

    /** ajusta el stock de un producto por [delta]. */
    suspend fun adjustStock(barcode: String, delta: Int): Result<Product> = withContext(Dispatchers.IO) {
        runCatching { call { adjustStockCall(it, barcode, delta) }.product ?: error("El server no devolvio el producto") }
    }

    // ---- administracion de usuarios ----

    /** activa o desactiva a un operador; si falla, lanza el motivo legible. */
    suspend fun toggleUser(user: User): User = updateUser(user.id, active = !user.active).orDescribed()

    /** le pone a un operador el PIN [pinOverride]; si falla, lanza el motivo legible. */
    suspend fun resetUserPin(user: User, pinOverride: String): User = updateUser(user.id, pin = pinOverride).orDescribed()

    /** lista los usuarios del local. */
    suspend fun users(): List<User> = withContext(Dispatchers.IO) {
        runCatching { call(usersCall()).users }.getOrElse { emptyList() }
    }

    /** crea un usuario con PIN, y opcionalmente correo y sucursales. */
    suspend fun createUser(
        name: String,
        pin: String,
        email: String? = null,
        branches: List<String> = emptyList(),
    ): Result<User> = withContext(Dispatchers.IO) {
        runCatching { call { createUserCall(it, name, pin, email, branches) }.user }
    }

    /** las sucursales que se pueden asignar a un usuario. */
    suspend fun assignableBranches(): Result<List<Tenant>> = withContext(Dispatchers.IO) {
        runCatching { call { assignableBranchesCall(it) }.branches }
    }

    /** edita un usuario; los campos null quedan como estan. */
    suspend fun updateUser(
        id: String,
        name: String? = null,
        pin: String? = null,
        active: Boolean? = null,
        email: String? = null,
        branches: List<String>? = null,
    ): Result<User> = withContext(Dispatchers.IO) {
        runCatching { call(updateUserCall(id, name, pin, active, email, branches)).user }
    }

    /** borra un usuario. */
    suspend fun deleteUser(id: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { call { deleteUserCall(it, id) } }
    }

    /** el valor, o una excepcion con el mensaje de [describe] para mostrar en pantalla. */
    private fun <T> Result<T>.orDescribed(): T = getOrElse { throw IllegalStateException(describe(it), it) }

    companion object {
        /**
         * Resumen legible de un fallo: el error del server si viene en el cuerpo
         * (`{ "error": "..." }`), el codigo HTTP si no, y un mensaje generico para
         * problemas de conexion.
         */
        fun describe(error: Throwable): String = when (error) {
            is HttpException -> {
                val body = runCatching { error.response()?.errorBody()?.string() }.getOrNull()
                val server = body?.takeIf { it.isNotBlank() }?.let {
                    runCatching { Json.parseToJsonElement(it).jsonObject["error"]?.jsonPrimitive?.content }.getOrNull()
                }
                server ?: "El server respondio ${error.code()}"
            }
            is IOException -> "No se pudo conectar con el server. Revisa la IP en Ajustes."
            else -> error.message ?: "Error inesperado"
        }
    }
}
