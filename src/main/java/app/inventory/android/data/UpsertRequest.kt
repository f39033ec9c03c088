/*
 * Holds a serializable request made of a required barcode and optional product fields.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * Every field except barcode defaults to null, so a request can carry only a barcode.
 */
@Serializable
data class UpsertRequest(
    val barcode: String,
    val name: String? = null,
    val brand: String? = null,
    val price: Double? = null,
    val stock: Int? = null,
    val stockDelta: Int? = null,
    val grupo: String? = null,
    val rubro: String? = null,
)
