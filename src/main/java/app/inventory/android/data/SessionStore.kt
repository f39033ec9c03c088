/*
 * Stores the signed-in session and device identity in a Preferences DataStore and exposes them as
 * a Flow of StoredSession. Each writer runs one edit transaction, so every field a call writes
 * lands together. saveSession writes a whole session, and updateUser and updateTenant rewrite only
 * their own pair of keys. clearSession drops the token, device id, user name and role, and leaves
 * the server, device name, device key, tenant and email in place. deviceKey creates a lasting
 * per-install identifier in the same store.
 */
package app.inventory.android.data

import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

const val DEFAULT_SERVER_URL = "https://server.example"

/**
 * The delegate gives one store per process for this file name, so every SessionStore, whatever
 * Context built it, shares the same data.
 */
private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "inventory_session")

/** Nombre por defecto del dispositivo = modelo del teléfono, capitalizado. */
fun defaultDeviceName(): String {
    val model = Build.MODEL?.trim().orEmpty()
    // For example "pixel 7" becomes "Pixel 7", and a null or blank model falls back to
    // "Dispositivo".
    val cap = model.replaceFirstChar { it.toString().uppercase(Locale.ROOT) }
    return cap.ifBlank { "Dispositivo" }
}

class SessionStore(private val context: Context) {
    /**
     * Missing keys map to empty strings, except token and deviceId, which stay null when absent.
     */
    val state: Flow<StoredSession> = context.sessionDataStore.data.map { prefs ->
        StoredSession(
            serverUrl = prefs[Keys.serverUrl] ?: "https://inventory.example",
            token = prefs[Keys.token],
            deviceId = prefs[Keys.deviceId],
            deviceName = prefs[Keys.deviceName].orEmpty(),
            deviceKey = prefs[Keys.deviceKey].orEmpty(),
            userName = prefs[Keys.userName].orEmpty(),
            userRole = prefs[Keys.userRole].orEmpty(),
            tenantSlug = prefs[Keys.tenantSlug].orEmpty(),
            tenantName = prefs[Keys.tenantName].orEmpty(),
            userEmail = prefs[Keys.userEmail].orEmpty(),
        )
    }

    suspend fun saveServerUrl(url: String) {
        context.sessionDataStore.edit { it[Keys.serverUrl] = url.trim().trimEnd('/') }
    }

    suspend fun saveSession(
        url: String,
        token: String,
        deviceId: String,
        deviceName: String,
        deviceKey: String,
        userName: String,
        userRole: String,
        tenantSlug: String = "",
        tenantName: String = "",
        userEmail: String = "",
    ) {
        // The default empty tenant and email arguments still overwrite earlier values rather than
        // keeping them.
        context.sessionDataStore.edit {
            it[Keys.serverUrl] = url.trim().trimEnd('/')
            it[Keys.token] = token
            it[Keys.deviceId] = deviceId
            it[Keys.deviceName] = deviceName
            it[Keys.deviceKey] = deviceKey
            it[Keys.userName] = userName
            it[Keys.userRole] = userRole
            it[Keys.tenantSlug] = tenantSlug
            it[Keys.tenantName] = tenantName
            it[Keys.userEmail] = userEmail
        }
    }

    suspend fun updateUser(name: String, role: String) {
        context.sessionDataStore.edit {
            it[Keys.userName] = name
            it[Keys.userRole] = role
        }
    }

    suspend fun updateTenant(slug: String, name: String) {
        context.sessionDataStore.edit {
            it[Keys.tenantSlug] = slug
            it[Keys.tenantName] = name
        }
    }

    suspend fun clearSession() {
        context.sessionDataStore.edit {
            it.remove(Keys.token)
            it.remove(Keys.deviceId)
            it.remove(Keys.userName)
            it.remove(Keys.userRole)
        }
    }

    // Returns the stored device key, generating and persisting one if none exists yet.
    suspend fun deviceKey(): String {
        var key = ""
        // The check and the write happen inside one edit transaction, so concurrent callers share
        // the first generated key instead of each storing their own; a new key is 32 hex
        // characters.
        context.sessionDataStore.edit {
            val existing = it[Keys.deviceKey]
            if (existing.isNullOrBlank()) {
                val generated = UUID.randomUUID().toString().replace("-", "")
                it[Keys.deviceKey] = generated
                key = generated
            } else {
                key = existing
            }
        }
        return key
    }

    /**
     * These strings are the key names on disk, so renaming one leaves the values already stored
     * under the old name unread.
     */
    private object Keys {
        val serverUrl = stringPreferencesKey("server_url")
        val token = stringPreferencesKey("session_token")
        val deviceId = stringPreferencesKey("device_id")
        val deviceName = stringPreferencesKey("device_name")
        val deviceKey = stringPreferencesKey("device_key")
        val userName = stringPreferencesKey("user_name")
        val userRole = stringPreferencesKey("user_role")
        val tenantSlug = stringPreferencesKey("tenant_slug")
        val tenantName = stringPreferencesKey("tenant_name")
        val userEmail = stringPreferencesKey("user_email")
    }
}
