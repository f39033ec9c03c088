/*
 * Builds a deferred user update; email is trimmed, while null fields pass through unchanged.
 */
package app.inventory.android.data

internal fun updateUserCall(
    id: String, name: String?, pin: String?, active: Boolean?, email: String?, branches: List<String>?,
): suspend InventoryApi.() -> UserResponse =
    { updateUser(id, UpdateUserRequest(name, pin, active, email?.trim(), branches)) }
