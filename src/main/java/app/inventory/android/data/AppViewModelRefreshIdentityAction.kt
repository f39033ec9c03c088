/*
 * Function value that calls the supplied API's me endpoint.
 */
package app.inventory.android.data

internal val meAction: suspend (InventoryApi) -> MeResponse = { api -> api.me() }
