/*
 * Serializable payload with a required barcode and an optional name defaulting to null.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CountItemRequest(
    val barcode: String,
    val name: String? = null
)
