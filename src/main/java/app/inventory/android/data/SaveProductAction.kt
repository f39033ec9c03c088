/*
 * Upserts a product via the shared call helper, returning the saved product wrapped in a Result.
 */
package app.inventory.android.data

internal suspend fun AppViewModel.saveProductAction(
    barcode: String,
    name: String,
    brand: String?,
    price: Double?,
    stock: Int?,
    grupo: String?,
    rubro: String?,
): Result<Product> = runCatching {
    // El precio solo viaja si el rol lo tiene habilitado
    val safePrice = if (can("edit_price")) price else null
    val req = UpsertRequest(barcode, name, brand, safePrice, stock, grupo = grupo, rubro = rubro)
    val resp = call(updateProductCall(barcode, req))
    // A response without a product becomes a failure through error inside runCatching.
    resp.product ?: error("El server no devolvio el producto guardado")
}
