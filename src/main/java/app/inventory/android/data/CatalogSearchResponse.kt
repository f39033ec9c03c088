/*
 * Serializable catalog search result; absent fields decode as not found, no items and a null
 * source.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CatalogSearchResponse(
    val found: Boolean = false,
    val items: List<CatalogItem> = emptyList(),
    val source: String? = null
)
