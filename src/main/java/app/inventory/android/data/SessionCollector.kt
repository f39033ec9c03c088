package app.inventory.android.data

import kotlinx.coroutines.flow.FlowCollector

/**
 * Recibe cada sesión guardada y actualiza el estado del modelo. Los campos en blanco se completan
 * con la copia cifrada en memoria, si la hay.
 */
internal class SessionCollector(private val model: AppViewModel) : FlowCollector<StoredSession> {
    override suspend fun emit(session: StoredSession) {
        // Read before the token step clears sesionEnMemoria, so the field fallbacks below still
        // use the memory copy.
        val enMemoria = model.sesionEnMemoria
        val durableToken = session.token
        model.token =
            when {
                // Hay token guardado: se usa y se descarta la copia en memoria.
                !durableToken.isNullOrBlank() -> {
                    model.sesionEnMemoria = null
                    durableToken
                }
                // No hay token guardado → usar el de memoria si lo hay.
                enMemoria != null -> enMemoria.token
                else -> null
            }
        // The server URL is taken as emitted, with no memory fallback. A new saved URL is also the
        // route in use until a LAN server takes over.
        if (model._serverUrl.value != session.serverUrl) {
            model._effectiveUrl.value = session.serverUrl
            model.refreshLocalRoute()
        }
        model._serverUrl.value = session.serverUrl
        synchronized(model.apiLock) { model.apiInstance = null }
        // Si la emisión trae blanco pero hay copia en memoria, usarla.
        model._deviceName.value = session.deviceName.ifBlank { enMemoria?.deviceName ?: "" }
        // Rol/nombre/tenant/email: misma regla — si la emisión trae blanco pero hay copia en
        // memoria, usarla (no dejar vacío sobre un valor que sí tenemos).
        model._userName.value = session.userName.ifBlank { enMemoria?.userName ?: "" }
        // Each field falls back on its own; blank in both gives an empty string.
        model._role.value = session.userRole.ifBlank { enMemoria?.userRole ?: "" }
        model._tenantSlug.value = session.tenantSlug.ifBlank { enMemoria?.tenantSlug ?: "" }
        model._tenantName.value = session.tenantName.ifBlank { enMemoria?.tenantName ?: "" }
        model._userEmail.value = session.userEmail.ifBlank { enMemoria?.userEmail ?: "" }
        // Based on the resolved token, so a token held only in memory still means SignedIn.
        model._session.value =
            if (model.token.isNullOrBlank()) SessionState.SignedOut
            else SessionState.SignedIn(
                model._deviceName.value,
                session.serverUrl,
                model._userName.value,
                model._role.value,
            )
    }
}
