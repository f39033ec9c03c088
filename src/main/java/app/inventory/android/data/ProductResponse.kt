/*
 * Serializable payload with an optional product and a created flag; missing fields decode to null
 * and false.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductResponse(
    val product: Product? = null,
    val created: Boolean = false,
)
