/*
 * Builds a deferred InventoryApi call that looks up a product by barcode.
 */
package app.inventory.android.data

internal fun byBarcodeCall(barcode: String): suspend InventoryApi.() -> ProductResponse =
    { byBarcode(barcode) }
