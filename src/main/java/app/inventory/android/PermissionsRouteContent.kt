/*
 * Shows one user's permissions: the user id is read from the back-stack entry's arguments and
 * passed with the shared model to UserPermissionsScreen.
 */
package app.inventory.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.inventory.android.data.AppViewModel
import app.inventory.android.screens.UserPermissionsScreen

internal class PermissionsRouteContent(
    private val model: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or a missing key gives an empty id rather than null.
        val userId = entry.arguments?.getString("userId").orEmpty()
        UserPermissionsScreen(
            vm = model,
            userId = userId,
            onBack = { navController.popBackStack() },
        )
    }
}
