package app.inventory.android.data

/** Ítem del catálogo del tenant por código de barras. */
internal suspend fun catalogByBarcodeCall(
    api: InventoryApi,
    barcode: String,
): CatalogLookupResponse = api.catalogByBarcode(barcode)
