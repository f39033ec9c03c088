/*
 * Holds one product record for kotlinx serialization.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * Only barcode and name lack defaults, so decoding fails without them.
 */
@Serializable
data class Product(
    val barcode: String,
    val name: String,
    val brand: String? = null,
    val price: Double = 0.0,
    val stock: Int = 0,
    val updatedAt: String? = null,
    val updatedBy: String? = null,
    val grupo: String? = null,
    val rubro: String? = null
)
