/*
 * Serializable record of one count session, holding its status, start time, items and totals.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent.
 */
@Serializable
data class CountSession(
    val id: String = "",
    val label: String? = null,
    val status: String = "open",
    val startedAt: String = "",
    val items: List<CountItem> = emptyList(),
    val totals: CountTotals = CountTotals(),
)
