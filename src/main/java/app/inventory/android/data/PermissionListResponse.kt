/*
 * Serializable wrapper for a list of PermissionFlag values, empty when the field is missing from
 * decoded input.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class PermissionListResponse(
    val permissions: List<PermissionFlag> = emptyList(),
)
