/*
 * Closed set of product lookup states, so a when-expression over it must handle all six cases.
 */
package app.inventory.android.data

sealed interface ProductState {
    data object Loading : ProductState
    data class New(val catalog: CatalogItem) : ProductState
    /**
     * Unlike New, whose catalog item is required, Existing may carry no catalog entry.
     */
    data class Existing(val product: Product, val catalog: CatalogItem?) : ProductState
    data class Error(val message: String) : ProductState
    data class NotFound(val barcode: String): ProductState
    data class Searching(val barcode: String): ProductState
}
