package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires only id and name; absent fields take the defaults below.
 */
@Serializable
data class User(
    val id: String,
    val name: String,
    val role: String = "repositor",
    val active: Boolean = true,
    val createdAt: String? = null,
    val lastLoginAt: String? = null,
    val email: String? = null,
    val tenantId: String? = null,
    val branches: List<String> = emptyList()
)
