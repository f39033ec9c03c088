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
    val branches: List<String> = emptyList(),
    /** el nombre de la sucursal de [tenantId]. */
    val tenantName: String? = null,
    /** true si entra solo con el PIN (codigo de comercio), sin correo. */
    val kioskActive: Boolean? = null,
)
