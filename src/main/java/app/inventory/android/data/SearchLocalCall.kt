package app.inventory.android.data

// Búsqueda en el catálogo local por texto.
internal fun searchLocalCall(query: String): suspend InventoryApi.() -> ProductListResponse =
    { list(query) }
