/*
 * Drives the scanning flow: the scan callbacks push the product route for a scanned or manually
 * confirmed code, or push the count or reorder routes.
 */
package app.inventory.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.inventory.android.data.AppViewModel
import app.inventory.android.screens.ScanScreen

internal class ScanRouteContent(
    private val model: AppViewModel,
    private val navController: NavHostController,
) {
    /**
     * Scan stays beneath each route pushed here, so the product screen's scan-next can pop back to
     * it.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        ScanScreen(
            vm = model,
            onBarcode = { navController.navigate(Routes.product(it)) },
            onManualConfirm = { navController.navigate(Routes.product(it, manual = true)) },
            onOpenCount = { navController.navigate(Routes.COUNT) },
            onOpenReorder = { navController.navigate(Routes.REORDER) },
        )
}
