/*
 * Serializable user-update payload; every field defaults to null, so callers may pass any subset.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserRequest(
    val name: String? = null,
    val pin: String? = null,
    val active: Boolean? = null,
    val email: String? = null,
    val branches: List<String>? = null
)
