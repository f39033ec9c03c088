package app.inventory.android.data

/** Ítem del catálogo del tenant por código de barras. */
private suspend fun catalogByBarcodeCall(
    api: InventoryApi,
    barcode: String,
): CatalogLookupResponse = api.catalogByBarcode(barcode)
