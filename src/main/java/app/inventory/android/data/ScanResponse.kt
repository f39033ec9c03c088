package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * Serializable scan result; missing fields decode to source "none" and null product and catalog.
 */
@Serializable
data class ScanResponse(
    val source: String = "none",
    val product: Product? = null,
    val catalog: CatalogItem? = null,
)
