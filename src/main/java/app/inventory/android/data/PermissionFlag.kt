/*
 * Serializable holder for one permission entry, where a missing allowed key decodes as false.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class PermissionFlag(
    val key: String = "",
    val label: String = "",
    val hint: String = "",
    val allowed: Boolean = false,
)
