/*
 * Carries a login reply decoded through kotlinx.serialization, in which only the token field is
 * required.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * A reply without the other keys still decodes, leaving blank strings, null objects and an empty
 * list.
 */
@Serializable
data class LoginResponse(
    val token: String,
    val expiresAt: String = "",
    val deviceId: String = "",
    val deviceName: String = "",
    val tenant: Tenant? = null,
    val user: User? = null,
    val permissions: List<String> = emptyList(),
)
