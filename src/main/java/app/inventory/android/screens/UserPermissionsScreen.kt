/*
 * Shows one user's permission flags and lets each one be switched on or off. When the screen opens
 * for a userId, it fetches the store's users, keeps the matching one, reports an error through the
 * view model if none matches, and then asks the view model to load that user's permissions. The
 * permission list and error text come from view-model flows, so the screen redraws whenever they
 * change. Each switch shows `flag.allowed` from that list and holds no local state, so it only
 * moves when the view model publishes an updated list.
 */
package app.inventory.android.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.inventory.android.data.AppViewModel
import app.inventory.android.data.ROLE_ADMIN
import app.inventory.android.data.User
import app.inventory.android.ui.Eyebrow

import kotlinx.coroutines.launch

@Composable
fun UserPermissionsScreen(
    vm: AppViewModel,
    userId: String,
    onBack: () -> Unit,
) {
    // This scope belongs to the composition, so any `setPermission` call still running is
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val permissions by vm.userPermissions.collectAsState()
    val permissionsError by vm.permissionsError.collectAsState()
    // Stays null until the effect below finds the user, and that null drives the "searching" or
    // error text.
    var user by remember { mutableStateOf<User?>(null) }

    // Keyed on `userId`, so it runs once per user and restarts, cancelling the previous run, if a
    // different id is passed.
    LaunchedEffect(userId) {
        val users = vm.users()
        user = users.firstOrNull { it.id == userId }
        // An empty list is read as a failed load, while a non-empty list with no match means the
        // user was removed from the store.
        if (user == null) {
            vm.reportPermissionsError(
                if (users.isEmpty()) "No se pudieron cargar los usuarios del comercio. Revisa la conexion." else "El usuario ya no esta en el comercio.",
            )
        }
        // Runs even when the user was not found, so permissions are still requested in that case.
        vm.loadUserPermissions(userId)
    }

    Column(Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Eyebrow("Permisos de usuario")
        // A local copy lets the compiler treat the delegated `user` state as non-null inside the
        // else branch.
        val u = user
        if (u == null) {
            Text(
                permissionsError ?: "Buscando al usuario...",
                color = if (permissionsError == null) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Text(u.name, style = MaterialTheme.typography.titleLarge)
            Text(
                if (u.role == ROLE_ADMIN) "Es admin: puede hacer todo." else "Encendi lo que puede hacer. Lo que quede apagado, el server se lo niega.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // An error message replaces the empty-list message, but the list below still shows
            // whatever `permissions` currently holds.
            if (permissionsError != null) {
                Text(permissionsError!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            } else if (permissions.isEmpty()) {
                Text("No hay permisos para mostrar.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(permissions) { flag ->
                    Row {
                        // The raw flag key is shown as the label, without any translation.
                        Text(flag.key, Modifier.weight(1f))
                        Switch(
                            checked = flag.allowed,
                            onCheckedChange = { allowed ->
                                // Each toggle is sent to the server right away
                                scope.launch { vm.setPermission(u.id, flag.key, allowed) }
                            },
                        )
                    }
                }
            }
            // The back link sits only in the found-user branch, so it does not appear while
            // loading or when the user is missing.
            Text(
                "Volver",
                modifier = Modifier.padding(top = 8.dp).clickable { onBack() },
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
