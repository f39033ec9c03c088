/*
 * Carries login credentials as a serializable body, and slug and email default to null.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val pin: String,
    val deviceName: String,
    val deviceKey: String = "",
    val slug: String? = null,
    val email: String? = null,
)
