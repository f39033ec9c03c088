/*
 * Models the session as loading, signed out, or signed in with display details.
 */
package app.inventory.android.data

sealed interface SessionState {
    data object Loading : SessionState
    data object SignedOut : SessionState
    data class SignedIn(val deviceName: String, val serverUrl: String, val userName: String, val role: String) : SessionState
}
