/*
 * Logs in to a server and stores the resulting session, wrapping any thrown exception in a failed
 * Result. Server URL state is updated and the local route refreshed before the request, so a
 * failed login still leaves the new URL saved. The session goes to the store and, only if the
 * vault is enabled, also to the encrypted vault. The cached apiInstance is then cleared under
 * apiLock.
 */
package app.inventory.android.data

internal suspend fun AppViewModel.loginFlow(url: String, pin: String, slug: String, email: String): Result<Unit> = runCatching {
    val loginUrl = url.trim().ifBlank { "https://inventory.example" }.trimEnd('/')
    val matchedServer = _servers.value.firstOrNull { it.url == loginUrl }
    // A saved server's non-blank publicUrl is what gets stored, but this login still talks to
    // loginUrl.
    val savedUrl = matchedServer?.publicUrl?.takeIf { it.isNotBlank() } ?: loginUrl
    store.saveServerUrl(savedUrl)
    _serverUrl.value = savedUrl
    _effectiveUrl.value = loginUrl
    refreshLocalRoute()
    // The token provider returns null because no token exists before login.
    val api = ApiFactory.create(baseUrl = loginUrl) { null }
    val deviceKey = store.deviceKey()
    val response = api.login(
        LoginRequest(
            pin = pin,
            deviceName = defaultDeviceName(),
            deviceKey = deviceKey,
            slug = slug.trim().ifBlank { null },
            email = email.trim().ifBlank { null },
        ),
    )
    _permissions.value = response.permissions
    val token = response.token
    val deviceId = response.deviceId
    val deviceName = response.deviceName
    val userName = response.user?.name.orEmpty()
    // A missing user or role defaults to "repositor".
    val role = response.user?.role ?: "repositor"
    val tenantSlug = response.tenant?.slug.orEmpty()
    val tenantName = response.tenant?.name.orEmpty()
    // Taken from the trimmed input, not the response; a blank email is saved as "" though the
    // request sent null.
    val userEmail = email.trim()
    store.saveSession(
        url = savedUrl,
        token = token,
        deviceId = deviceId,
        deviceName = deviceName,
        deviceKey = deviceKey,
        userName = userName,
        userRole = role,
        tenantSlug = tenantSlug,
        tenantName = tenantName,
        userEmail = userEmail,
    )
    // La sesión cifrada solo se guarda cuando la bóveda está activada.
    if (boveda.estaActivada()) {
        boveda.guardar(
            SesionCifrada(
                token = token,
                deviceId = deviceId,
                deviceName = deviceName,
                deviceKey = deviceKey,
                userName = userName,
                userRole = role,
                tenantSlug = tenantSlug,
                tenantName = tenantName,
                userEmail = userEmail,
                serverUrl = savedUrl,
            ),
        )
    }
    _userEmail.value = email.trim()
    synchronized(apiLock) { apiInstance = null }
    preferLocalServer()
}
