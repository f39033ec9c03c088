package app.inventory.android.data

/** Da de baja al operador. */
internal suspend fun deleteUserCall(
    api: InventoryApi,
    id: String,
) {
    // Any result is discarded; errors from the call reach the caller.
    api.deleteUser(id)
}
