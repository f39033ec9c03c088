/*
 * Wraps products for decoding; an absent products field yields an empty list.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductListResponse(
    val products: List<Product> = emptyList()
)
