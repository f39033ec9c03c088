package app.inventory.android.data

// Llamada al back para escanear un código.
internal fun scanResponseCall(barcode: String): suspend InventoryApi.() -> ScanResponse =
    { scan(barcode) }
