package app.inventory.android.data

/** Sucursales asignables a un operador del tenant. */
internal suspend fun assignableBranchesCall(api: InventoryApi): BranchesListResponse =
    api.assignableBranches()
