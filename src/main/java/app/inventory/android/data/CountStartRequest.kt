/*
 * Serializable request whose only field is an optional label, null when omitted.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CountStartRequest(
    val label: String? = null,
)
