/*
 * Serializable wrapper for CountSession entries; an absent counts field decodes as empty.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CountListResponse(
    val counts: List<CountSession> = emptyList()
)
