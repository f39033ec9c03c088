/*
 * Health reply; missing ok or products fields deserialize as false and 0.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable

@Serializable
data class HealthResponse(val ok: Boolean = false, val products: Int = 0)
