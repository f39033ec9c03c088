/*
 * Renders the reorder screen on the shared app model, and its back action pops the current
 * destination off the controller's stack.
 */
package app.inventory.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.inventory.android.data.AppViewModel
import app.inventory.android.screens.ReorderScreen

internal class ReorderRouteContent(
    private val model: AppViewModel,
    private val navController: NavHostController,
) {
    /**
     * Nothing from the scope or entry is read, because the screen needs only the model.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        ReorderScreen(
            model = model,
            onBack = { navController.popBackStack() },
        )
}
