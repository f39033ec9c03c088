/*
 * Wraps the logout call so it runs against whichever API is supplied.
 */
package app.inventory.android.data

internal val logoutAction: suspend (InventoryApi) -> Unit = { api -> api.logout() }
