package app.inventory.android.data

/** Actualiza el producto enviando sólo el código y `stockDelta = delta`. */
internal suspend fun adjustStockCall(
    api: InventoryApi,
    barcode: String,
    delta: Int,
): ProductResponse = api.update(barcode, UpsertRequest(barcode = barcode, stockDelta = delta))
