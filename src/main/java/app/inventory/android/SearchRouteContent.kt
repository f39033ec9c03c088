/*
 * Opens a search result's product: the barcode chosen on SearchScreen goes to the same product
 * route that scanning uses, without the manual flag.
 */
package app.inventory.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.inventory.android.data.AppViewModel
import app.inventory.android.screens.SearchScreen

internal class SearchRouteContent(
    private val model: AppViewModel,
    private val navController: NavHostController,
) {
    /**
     * The product route is pushed above search, so going back from product returns here.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        SearchScreen(
            vm = model,
            onOpenBarcode = { navController.navigate(Routes.product(it)) },
        )
}
