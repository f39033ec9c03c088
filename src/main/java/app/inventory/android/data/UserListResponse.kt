/*
 * Serializable wrapper that carries a list of User records.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * A missing users field decodes to an empty list, not null.
 */
@Serializable
data class UserListResponse(
    val users: List<User> = emptyList()
)
