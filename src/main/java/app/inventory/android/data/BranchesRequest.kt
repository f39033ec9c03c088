package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * Datos de entrada para obtener las sucursales de un email.
 */
@Serializable
data class BranchesRequest(
    val email: String
)
