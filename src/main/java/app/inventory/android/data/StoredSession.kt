/*
 * Groups server URL, nullable token and device id, plus device, user and tenant fields; userEmail
 * defaults empty.
 */
package app.inventory.android.data

data class StoredSession(
    val serverUrl: String,
    val token: String?,
    val deviceId: String?,
    val deviceName: String,
    val deviceKey: String,
    val userName: String,
    val userRole: String,
    val tenantSlug: String,
    val tenantName: String,
    val userEmail: String = "",
)
