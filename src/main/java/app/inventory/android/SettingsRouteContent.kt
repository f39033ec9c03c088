/*
 * Shows settings for a signed-in session and opens the permissions route for the user chosen
 * there, passing that user's id.
 */
package app.inventory.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.inventory.android.data.AppViewModel
import app.inventory.android.data.SessionState
import app.inventory.android.screens.SettingsScreen

/**
 * The session is typed as SignedIn, so an instance can only be built once a signed-in session
 * exists.
 */
internal class SettingsRouteContent(
    private val model: AppViewModel,
    private val session: SessionState.SignedIn,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        SettingsScreen(
            vm = model,
            session = session,
            onSelect = { userId -> navController.navigate(Routes.permissions(userId)) },
        )
}
