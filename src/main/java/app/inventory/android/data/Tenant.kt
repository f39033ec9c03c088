/*
 * Serializable tenant record; its defaulted fields let JSON missing those keys still decode.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class Tenant(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val logoUrl: String? = null,
)
