/*
 * Serializable data holder in which every field has a default, so missing keys decode as empty
 * strings, an empty list or null.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val deviceId: String = "",
    val deviceName: String = "",
    val expiresAt: String = "",
    val tenant: Tenant? = null,
    val user: User? = null,
    val role: String = "",
    val permissions: List<String> = emptyList(),
)
