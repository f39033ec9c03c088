/*
 * Wraps one User as the single user field of a kotlinx.serialization payload.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(val user: User)
