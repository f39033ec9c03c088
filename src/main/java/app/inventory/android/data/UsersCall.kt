/*
 * Builds a deferred InventoryApi call that fetches the user list.
 */
package app.inventory.android.data

internal fun usersCall(): suspend InventoryApi.() -> UserListResponse = { users() }
