package app.inventory.android.data

/** Actualiza el producto enviando sólo el código y `quantity = delta`. */
private suspend fun adjustStockCall(
    api: InventoryApi,
    barcode: String,
    delta: Int,
): ProductResponse = api.update(barcode, UpsertRequest(barcode = barcode, quantity = delta))
