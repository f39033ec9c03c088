/*
 * Builds a deferred InventoryApi update of the product under barcode using the request.
 */
package app.inventory.android.data

internal fun updateProductCall(
    barcode: String, request: UpsertRequest,
): suspend InventoryApi.() -> ProductResponse = { update(barcode, request) }
