@file:Suppress("UNCHECKED_CAST")

package app.inventory.android.screens

// Throws the receiver as it is; the cast to T is erased at runtime.
@Suppress("UNCHECKED_CAST")
private fun <T : Throwable> Throwable.rethrow(): Nothing = throw this as T
