/*
 * Builds a deferred InventoryApi catalog search for the query, always passing 10.
 */
package app.inventory.android.data

internal fun catalogSearchCall(query: String): suspend InventoryApi.() -> CatalogSearchResponse =
    { catalogSearch(query, 10) }
