/*
 * Reports whether a stored session carries a usable token.
 */
package app.inventory.android.data

/**
 * Null, empty and whitespace-only tokens all yield false.
 */
private suspend fun tokenPresent(session: StoredSession): Boolean = !session.token.isNullOrBlank()
