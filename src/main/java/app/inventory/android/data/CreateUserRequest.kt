/*
 * Serializable new-user payload: name and PIN are required, email defaults to null, and branches
 * default to empty.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateUserRequest(
    val name: String, val pin: String, val email: String? = null, val branches: List<String> = emptyList(),
)
