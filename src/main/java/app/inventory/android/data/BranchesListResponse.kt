package app.inventory.android.data

import kotlinx.serialization.Serializable

/**
 * Respuesta con la lista de sucursales.
 */
@Serializable
data class BranchesListResponse(
    val branches: List<Tenant> = emptyList()
)
