package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * Product record. Every field has a default, so payloads that only
 * carry some of them still decode.
 */
@Serializable
data class CatalogItem(
    val source: String = "",
    val ean: String? = null,
    val name: String = "",
    val brand: String? = null,
    val price: Double? = null,
    val listPrice: Double? = null,
    val available: Boolean = true,
    val availableQuantity: Int? = null,
    val imageUrl: String? = null,
    val description: String? = null,
    val categories: List<String> = emptyList(),
    val url: String? = null,
    val referencePriceSource: String? = null,
    val grupo: String? = null,
    val rubro: String? = null,
)
