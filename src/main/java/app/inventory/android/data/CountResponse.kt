/*
 * Serializable wrapper for one optional CountSession; an absent count field decodes as null.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CountResponse(
    val count: CountSession? = null
)
