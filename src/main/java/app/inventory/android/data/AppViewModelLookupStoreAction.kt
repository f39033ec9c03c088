/*
 * Builds an action that fetches the tenant for the given code.
 */
package app.inventory.android.data

internal fun tenantAction(clean: String): suspend (InventoryApi) -> TenantResponse = { api -> api.tenant(clean) }
