package app.inventory.android.data

/**
 * Consulta anónima de los tenants del operador con ese email. Un email en blanco falla sin
 * llamar al servidor.
 */
suspend fun AppViewModel.branchesLookup(email: String): Result<List<Tenant>> {
    // The trimmed email is what gets sent to the server.
    val mail = email.trim()
    if (mail.isBlank()) return Result.failure(IllegalArgumentException("falta el email"))
    return try {
        val resp = callAnon { it.branches(BranchesRequest(email = mail)) }
        Result.success(resp.branches)
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
