/*
 * Renders the count screen for a navigation destination, sharing the app model and going back one
 * level through the controller.
 */
package app.inventory.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.inventory.android.data.AppViewModel
import app.inventory.android.screens.CountScreen

internal class CountRouteContent(
    private val model: AppViewModel,
    private val navController: NavHostController,
) {
    /**
     * Reads nothing from the scope or entry; the back action pops only the current top
     * destination.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        CountScreen(
            model = model,
            onBack = { navController.popBackStack() },
        )
}
