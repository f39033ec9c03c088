/*
 * Serializable map of string keys to boolean flags, which stays empty unless one is passed in.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class PermissionUpdateRequest(
    val permissions: Map<String, Boolean> = emptyMap(),
)
