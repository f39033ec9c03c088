package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * El item del catalogo para un codigo de barras; null si el catalogo no lo tiene.
 */
@Serializable
data class CatalogLookupResponse(
    val item: CatalogItem? = null,
)
