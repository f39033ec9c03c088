/*
 * Serializable count record for a barcode; absent fields decode as zero counted, null systemStock
 * and difference, and loaded set to true.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CountItem(
    val barcode: String = "",
    val name: String = "",
    val counted: Int = 0,
    val systemStock: Int? = null,
    val difference: Int? = null,
    val loaded: Boolean = true
)
