/*
 * Shows a product looked up by barcode, with a manual-entry flag; both are read as strings from
 * the back-stack entry's arguments.
 */
package app.inventory.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.inventory.android.data.AppViewModel
import app.inventory.android.screens.ProductScreen

internal class ProductRouteContent(
    private val model: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val barcode = entry.arguments?.getString("barcode").orEmpty()
        // Only the exact string "true" sets the flag, so a missing value or any other value gives
        // false.
        val manual = entry.arguments?.getString("manual") == "true"
        // Scan-next pops with inclusive false, which removes everything above the scan destination
        // but leaves scan itself on top.
        ProductScreen(
            model = model,
            barcode = barcode,
            manualEntry = manual,
            navigateBack = { navController.popBackStack() },
            navigateScanNext = { navController.popBackStack(Routes.SCAN, false) },
        )
    }
}
