/*
 * Function value that asks the supplied API for its health status.
 */
package app.inventory.android.data

internal val healthAction: suspend (InventoryApi) -> HealthResponse = { api -> api.health() }
