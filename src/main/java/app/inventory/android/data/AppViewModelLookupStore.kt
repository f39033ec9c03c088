/*
 * Looks up a store by its trimmed code through an anonymous call.
 */
package app.inventory.android.data

internal suspend fun AppViewModel.lookupStoreFlow(slug: String): Result<Tenant> {
    val clean = slug.trim()
    // Blank codes fail at once, with no network call.
    if (clean.isBlank()) return Result.failure(IllegalArgumentException("sin codigo"))
    return runCatching {
        callAnon(tenantAction(clean)).tenant
    }
}
