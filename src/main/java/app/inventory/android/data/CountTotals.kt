/*
 * Serializable count summary holding four integer tallies, each defaulting to zero when absent.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CountTotals(
    val items: Int = 0,
    val counted: Int = 0,
    val differences: Int = 0,
    val missing: Int = 0,
)
