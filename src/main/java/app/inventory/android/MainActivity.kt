/*
 * Hosts the whole app in one Compose tree. It collects settings and session from the shared
 * AppViewModel and turns them into the keep-screen-on flag, dark mode and a scaled text density.
 * It then shows a spinner, the login, or the signed-in navigation, depending on the session.
 * AppNavigation builds one content object per route and wires them into a NavHost under a
 * three-tab bottom bar. The controller's back stack feeds back into the bar to mark the selected
 * tab.
 */
package app.inventory.android

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.inventory.android.data.AppViewModel
import app.inventory.android.data.SessionState
import app.inventory.android.data.ThemeMode
import app.inventory.android.screens.LoginScreen
import app.inventory.android.ui.theme.InventoryTheme

/** La actividad de la app: aplica las preferencias y muestra el login o la navegacion. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // viewModel() here is scoped to the activity, so it survives recreation, and the same
            // instance is handed to LoginScreen and every route.
            val vm: AppViewModel = viewModel()
            val settings by vm.settings.collectAsState()
            val session by vm.session.collectAsState()
            // Keyed on the flag, so the effect reruns only when the preference changes. Each run
            // either adds or clears the window flag, so turning it off releases the screen again.
            LaunchedEffect(settings.keepScreenOn) {
                if (settings.keepScreenOn) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // For example, SISTEMA on a phone in night mode gives true, while CLARO gives false
            // whatever the phone says.
            val dark = when (settings.themeMode) {
                ThemeMode.SISTEMA -> isSystemInDarkTheme()
                ThemeMode.CLARO -> false
                ThemeMode.OSCURO -> true
            }
            // Only fontScale is multiplied and density is kept, so dp layout stays the same while
            // sp text grows. For example, a system scale of 1.0 times a preference scale of 1.2
            // gives 1.2.
            val density = LocalDensity.current
            CompositionLocalProvider(
                LocalDensity provides Density(density.density, density.fontScale * settings.fontSize.scale),
            ) {
                InventoryTheme(darkTheme = dark) {
                    Surface(Modifier.fillMaxSize()) {
                        // The delegated session is copied into s so the SignedIn branch can
                        // smart-cast it and pass it on.
                        when (val s = session) {
                            SessionState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                            SessionState.SignedOut -> LoginScreen(vm)
                            is SessionState.SignedIn -> AppNavigation(vm, s, rememberNavController())
                        }
                    }
                }
            }
        }
    }
}

/** La navegacion de la sesion abierta, con la barra de abajo a escanear, buscar y ajustes. */
@Composable
internal fun AppNavigation(vm: AppViewModel, session: SessionState.SignedIn, nav: NavHostController) {
    // Each content object is remembered per controller, so a new NavHostController gets fresh
    // ones. The settings object is also keyed on the session, so a changed SignedIn value rebuilds
    // it.
    val scan = remember(nav) { ScanRouteContent(vm, nav) }
    val search = remember(nav) { SearchRouteContent(vm, nav) }
    val settings = remember(nav, session) { SettingsRouteContent(vm, session, nav) }
    val count = remember(nav) { CountRouteContent(vm, nav) }
    val reorder = remember(nav) { ReorderRouteContent(vm, nav) }
    val product = remember(nav) { ProductRouteContent(vm, nav) }
    val permissions = remember(nav) { PermissionsRouteContent(vm, nav) }
    // The back stack entry is observed as state, so the bar recomposes and moves the selection on
    // every navigation.
    val current by nav.currentBackStackEntryAsState()
    Scaffold(
        bottomBar = {
            NavigationBar {
                listOf(
                    Triple(Routes.SCAN, "Escanear", Icons.Filled.QrCodeScanner),
                    Triple(Routes.SEARCH, "Buscar", Icons.Filled.Search),
                    Triple(Routes.SETTINGS, "Ajustes", Icons.Filled.Settings),
                ).forEach { (route, label, icon) ->
                    NavigationBarItem(
                        selected = current?.destination?.route == route,
                        onClick = {
                            nav.navigate(route) {
                                // Popping to SCAN keeps scan as the single root under any tab, so
                                // Back from a tab returns to scan instead of stacking tab visits.
                                popUpTo(Routes.SCAN)
                                // This avoids a second copy of the same route when its tab is
                                // tapped while already showing.
                                launchSingleTop = true
                            }
                        },
                        icon = { Icon(icon, null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(nav, startDestination = Routes.SCAN, modifier = Modifier.padding(padding)) {
            // Each content object is invoked with the composable's scope and its back stack entry.
            // COUNT, REORDER, PRODUCT and PERMISSIONS have no tab and are reached only by
            // navigating from other screens.
            composable(Routes.SCAN) { scan(this, it) }
            composable(Routes.SEARCH) { search(this, it) }
            composable(Routes.SETTINGS) { settings(this, it) }
            composable(Routes.COUNT) { count(this, it) }
            composable(Routes.REORDER) { reorder(this, it) }
            composable(Routes.PRODUCT) { product(this, it) }
            composable(Routes.PERMISSIONS) { permissions(this, it) }
        }
    }
}
