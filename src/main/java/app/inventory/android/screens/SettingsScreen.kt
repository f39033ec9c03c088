/*
 * Builds the settings screen from an AppViewModel. The view model's flows are collected as Compose
 * state, so each card redraws when session, health, role or preferences change. Controls hand user
 * actions back to the view model, and suspend calls are launched in a coroutine scope tied to the
 * composition. SettingsScreen stacks a session card, PreferencesCard, an optional security card,
 * and, for the admin role, UsersCard plus a server status card, ending with a logout button.
 * UsersCard keeps its operator list, branch filter and dialog flags in local remembered state and
 * reloads from the view model on entry and after each change. NewUserDialog serves both creating
 * an operator and resetting a PIN, and a successful confirm in either case moves the chosen PIN
 * into a one-time display dialog.
 */
package app.inventory.android.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.inventory.android.data.AppViewModel
import app.inventory.android.data.FontSize
import app.inventory.android.data.ROLE_ADMIN
import app.inventory.android.data.SessionState
import app.inventory.android.data.Tenant
import app.inventory.android.data.ThemeMode
import app.inventory.android.data.User
import app.inventory.android.ui.Eyebrow
import app.inventory.android.ui.rememberPromptBiometrico
import app.inventory.android.ui.theme.monoStyle
import kotlinx.coroutines.launch

/**
 * Ajustes: sesión, preferencias, seguridad y (solo admin) usuarios y estado.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    vm: AppViewModel,
    session: SessionState.SignedIn,
    onSelect: (String) -> Unit = {},
) {
    // Reading these delegated values subscribes the screen to the view model's flows, so any new
    // emission recomposes the parts that read it.
    val effectiveUrl by vm.effectiveUrl.collectAsState()
    val localRoute by vm.localRoute.collectAsState()
    val health by vm.health.collectAsState()
    val role by vm.role.collectAsState()
    val userName by vm.userName.collectAsState()
    val tenantName by vm.tenantName.collectAsState()
    // Holds the last message from the biometric prompt's onError and is shown under the switch. A
    // successful prompt resets it to null, and turning the switch off does not clear it. Plain
    // remember keeps it only while the screen stays composed, not across configuration changes.
    var biometriaError by remember { mutableStateOf<String?>(null) }
    // Coroutines launched here are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // ¿Hay una sesión guardada en la bóveda? Determina el estado del interruptor
    // "Entrar con huella".
    val haySesion by vm.haySesionEnLaBoveda.collectAsState()

    // Activar la huella = pedirla al usuario y, si la valida, guardar la sesión
    // cifrada. Si cancela, no se hace nada.
    val lanzarBiometria = rememberPromptBiometrico(
        onListo = {
            biometriaError = null
            scope.launch { vm.activarBiometria() }
        },
        onError = { biometriaError = it },
        title = "Activar el desbloqueo con huella",
        subtitle = "Confirmá con tu huella para guardar la sesion cifrada",
        negativeText = "Cancelar",
    )

    // Keyed on Unit, so the health check runs once when the screen enters composition rather than
    // on every recomposition. The admin button further down repeats it on demand.
    LaunchedEffect(Unit) { vm.refreshHealth() }

    // Any role value other than ROLE_ADMIN is shown as the non-admin role and hides the users and
    // status cards.
    val isAdmin = role == ROLE_ADMIN

    Column(Modifier.fillMaxSize()) {
        // Zero window insets mean the bar adds no padding of its own for system bars.
        TopAppBar(title = { Text("Ajustes") }, windowInsets = WindowInsets(0, 0, 0, 0))
        // Only this inner column scrolls, so the top bar stays fixed while the cards move beneath
        // it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Sesión.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Eyebrow("Sesion")
                    Spacer(Modifier.height(8.dp))
                    // A blank name, including one of only whitespace, shows the fallback text
                    // instead.
                    Text(if (userName.isBlank()) "Sin usuario" else userName, style = MaterialTheme.typography.titleLarge)
                    val rol = if (isAdmin) "Admin" else "Repositor"
                    // The role is never null, so only a blank tenant name drops out. For example,
                    // admin with tenant "Centro" gives "Admin · Centro", and a blank tenant gives
                    // just "Admin".
                    val loc = listOfNotNull(rol, tenantName.takeIf { it.isNotBlank() }).joinToString(" · ")
                    Text(loc, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    // ifBlank falls back to the generic phone label when the session's device name
                    // is empty or only whitespace.
                    val device = session.deviceName.ifBlank { "Este telefono" }
                    Text(device, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }

            // Preferencias.
            PreferencesCard(vm)

            // Seguridad.
            if (vm.biometriaDisponible) {
                // Composed only while vm.biometriaDisponible is true; otherwise neither the switch
                // nor its error text exists on screen.
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Eyebrow("Seguridad")
                        Spacer(Modifier.height(8.dp))
                        // The switch reads `haySesion` from the vault instead of holding its own
                        // state. Turning it on only shows as on once `activarBiometria`
                        // updates the vault. A cancelled prompt, or a null `lanzarBiometria`,
                        // leaves it off.
                        SettingSwitch(
                            title = "Entrar con huella",
                            description = "La sesion queda cifrada en el celular y se abre con la huella o el rostro, sin escribir el PIN. Cerrar sesion no la borra: lo que la apaga es este interruptor. Con la huella encendida, la sesion del servidor se conserva para poder volver a entrar con el dedo.",
                            checked = haySesion,
                            onCheckedChange = { prender ->
                                if (prender) lanzarBiometria?.invoke()
                                else scope.launch { vm.desactivarBiometria() }
                            },
                        )
                        // Appears only after a prompt failure and disappears once a later prompt
                        // succeeds.
                        biometriaError?.let {
                            Spacer(Modifier.height(8.dp))
                            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }

            // Users and status cards are composed only for the admin role; other roles see
            // preferences, security and logout only.
            if (isAdmin) {
                // Usuarios.
                UsersCard(vm, onSelect)

                // Estado.
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Eyebrow("Estado")
                        Spacer(Modifier.height(8.dp))
                        // A null health value is treated as having no connection with the server.
                        if (health == null) {
                            Text("Sin conexion con el servidor.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                        } else {
                            // The delegated health value cannot be smart-cast after the null
                            // check, hence the safe call; the elvis shows 0 whenever that chain
                            // yields null.
                            Text("${health?.products ?: 0} producto(s) cargado(s)", style = MaterialTheme.typography.bodyMedium)
                            // A true localRoute shows the network route in the primary color;
                            // false shows the internet route in the muted color.
                            Text(
                                if (localRoute) "Ruta: en la red" else "Ruta: por internet",
                                color = if (localRoute) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                style = monoStyle,
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        // Re-runs the same refresh as on entry, launched in the screen's scope so
                        // the click handler itself does not suspend.
                        OutlinedButton(onClick = { scope.launch { vm.refreshHealth() } }, modifier = Modifier.fillMaxWidth()) { Text("Comprobar conexion") }
                    }
                }
            }

            // Offered to every role, and launched in the screen's scope because vm.logout is
            // called from a coroutine.
            OutlinedButton(onClick = { scope.launch { vm.logout() } }, modifier = Modifier.fillMaxWidth()) { Text("Cerrar sesion") }
        }
    }
}

/**
 * Tarjeta de preferencias del dispositivo. Cada control guarda al instante vía el
 * [AppViewModel].
 */
@Composable
private fun PreferencesCard(vm: AppViewModel) {
    // All preferences come from one settings flow. Each control reads its field and writes through
    // a dedicated setter, so a chip or switch shows its new selection only after the view model
    // emits updated settings.
    val settings by vm.settings.collectAsState()
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Eyebrow("Preferencias")
            Spacer(Modifier.height(12.dp))

            Text("Tema", style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per `ThemeMode` entry, in declaration order. A new entry adds a chip
                // and takes its `label`.
                ThemeMode.entries.forEach { mode ->
                    FilterChip(
                        selected = settings.themeMode == mode,
                        onClick = { vm.setThemeMode(mode) },
                        label = { Text(mode.label) },
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            Text("Tamano de la letra", style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per `FontSize` entry, in declaration order. A new entry shows its own
                // `label`.
                FontSize.entries.forEach { size ->
                    FilterChip(
                        selected = settings.fontSize == size,
                        onClick = { vm.setFontSize(size) },
                        label = { Text(size.label) },
                    )
                }
            }

            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Spacer(Modifier.height(8.dp))

            // The setter reference receives the switch's new Boolean directly.
            SettingSwitch(
                title = "Sonido al leer un codigo",
                description = "Un tono corto cuando la app lee un codigo.",
                checked = settings.soundEnabled,
                onCheckedChange = vm::setSoundEnabled,
            )
            SettingSwitch(
                title = "Mantener la pantalla encendida",
                description = "Para contar en el salon sin que se apague. Ojo: la pantalla siempre encendida gasta mas bateria.",
                checked = settings.keepScreenOn,
                onCheckedChange = vm::setKeepScreenOn,
            )
        }
    }
}

/**
 * Interruptor titulado (título + descripción) — la fila de la tarjeta de Seguridad y los
 * toggles de Preferencias.
 */
@Composable
private fun SettingSwitch(
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // SpaceBetween together with the weighted text column keeps the switch at the end of the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the texts the width left after the switch and the 12 dp gap, so a long
        // description wraps instead of pushing the switch off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.width(12.dp))
        // Fully controlled: the switch shows only the checked argument and reports taps through
        // onCheckedChange, so it moves only when the caller's source value changes.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Operadores: lista, alta de repositores y reseteo de PIN. Solo la ve el Admin.
 */
@Composable
private fun UsersCard(
    model: AppViewModel,
    onSelect: (String) -> Unit,
) {
    // Last failure message from toggling, creating or resetting a PIN, shown under the register
    // button.
    var error by remember { mutableStateOf<String?>(null) }
    var showNewUser by remember { mutableStateOf(false) }
    // Non-null while the PIN reset dialog is open, and holds the operator it targets.
    var pinUser by remember { mutableStateOf<User?>(null) }
    // Non-null while the one-time PIN dialog is shown; both create and reset set it to the PIN
    // just confirmed.
    var newPin by remember { mutableStateOf<String?>(null) }
    // Selected branch id, or null to show all operators.
    var tenantFilter by remember { mutableStateOf<String?>(null) }
    // Sucursales asignables; alimentan el filtro.
    var tenants by remember { mutableStateOf<List<Tenant>>(emptyList()) }
    val scope = rememberCoroutineScope()
    // Operadores cargados.
    var users by remember { mutableStateOf<List<User>>(emptyList()) }

    // Recarga los operadores y las sucursales asignables.
    suspend fun reload() {
        // users() is awaited first, so the operator list is replaced before branches are
        // requested. A failed assignableBranches result leaves the previous tenants list in place.
        users = model.users()
        // También las sucursales asignables, si el server las devuelve.
        model.assignableBranches().onSuccess { tenants = it }
    }
    // Loads once when the card enters composition; later reloads come from the toggle, create and
    // reset handlers.
    LaunchedEffect(Unit) { reload() }

    // Recomputed on each recomposition. For example, filter "b1" over operators in b1, b2 and no
    // branch keeps only the b1 operator, while a null filter keeps all three.
    val visible = tenantFilter?.let { t -> users.filter { it.tenantId == t } } ?: users
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Eyebrow("Operadores")
            Spacer(Modifier.height(4.dp))
            // El alta de operadores queda siempre abierta, aunque la lista no se haya
            // podido traer.
            OutlinedButton(onClick = { showNewUser = true }, modifier = Modifier.fillMaxWidth()) { Text("Registrar repositor") }

            // Shown above the list, so a failure is visible whichever operator's action caused it.
            error?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            // El filtro por sucursal aparece solo si hay sucursales asignables.
            if (tenants.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = tenantFilter == null,
                        onClick = { tenantFilter = null },
                        label = { Text("Todos") },
                    )
                    tenants.forEach { t ->
                        FilterChip(
                            selected = tenantFilter == t.id,
                            onClick = { tenantFilter = t.id },
                            label = { Text(t.name) },
                        )
                    }
                }
            }

            // Also shown when a branch filter matches no operator, not only when nothing was
            // loaded.
            if (visible.isEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text("Todavia no hay operadores cargados.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                visible.forEach { u ->
                    Spacer(Modifier.height(8.dp))
                    // Tapping the card body passes the operator id to onSelect; the buttons inside
                    // take their own taps.
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(u.id) },
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHighest),
                    ) {
                        Column(Modifier.padding(10.dp)) {
                            Text(u.name, style = MaterialTheme.typography.titleSmall)
                            // kioskActive is compared to true, so null counts as off. Example:
                            // branch "Norte" with kioskActive true gives "Norte · Entra solo con
                            // PIN"; with neither, no line is drawn.
                            val partes = listOfNotNull(
                                u.tenantName?.takeIf { it.isNotEmpty() },
                                if (u.kioskActive == true) "Entra solo con PIN" else null,
                            )
                            if (partes.isNotEmpty()) {
                                Text(partes.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                            Spacer(Modifier.height(2.dp))
                            Text(
                                if (u.active) "Activo" else "Desactivado",
                                color = if (u.active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Spacer(Modifier.height(6.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // A toggle failure is caught and its message stored first, then
                                // reload runs in either case, so the list is refetched whatever
                                // the outcome.
                                OutlinedButton(
                                    onClick = { scope.launch { runCatching { model.toggleUser(u) }.onFailure { error = it.message }; reload() } },
                                    modifier = Modifier.weight(1f),
                                ) { Text(if (u.active) "Desactivar" else "Reactivar") }
                                // Only opens the reset dialog; nothing is sent until that dialog
                                // is confirmed.
                                OutlinedButton(
                                    onClick = { pinUser = u },
                                    modifier = Modifier.weight(1f),
                                ) { Text("Resetear PIN") }
                            }
                        }
                    }
                }
            }
        }
    }

    // Alta: nombre, PIN inicial y email.
    if (showNewUser) {
        // Only showEmail differs from the defaults, so the dialog opens with the create title and
        // label and an empty, editable name.
        NewUserDialog(
            showEmail = true,
            onDismiss = { showNewUser = false },
            onConfirm = { name, pin, email ->
                scope.launch {
                    // New operators are always created with no branch. `email`
                    // arrives trimmed and may be an empty string, since the field is optional. On
                    // failure the dialog stays open with its values, so the admin can retry.
                    runCatching { model.createUser(name = name, email = email, pin = pin).getOrThrow() }
                        .onSuccess {
                            // Closing the form, showing the PIN and refreshing happen in that
                            // order within the coroutine; the PIN shown is the one the admin
                            // typed.
                            showNewUser = false
                            newPin = pin
                            reload()
                        }
                        .onFailure { error = it.message }
                }
            },
        )
    }

    // Resetear PIN: el Admin elige el PIN nuevo.
    pinUser?.let { user ->
        NewUserDialog(
            title = "Nuevo PIN para ${user.name}",
            confirmLabel = "Resetear PIN",
            name = user.name,
            nameEditable = false,
            showEmail = false,
            onDismiss = { pinUser = null },
            onConfirm = { _, pin, _ ->
                scope.launch {
                    // The dialog's email is ignored and the name is fixed to the operator's; only
                    // the typed PIN is passed on. Only an exception thrown by resetUserPin reaches
                    // onFailure here, since no Result is unwrapped.
                    runCatching { model.resetUserPin(user, pinOverride = pin) }
                        .onSuccess {
                            // The reset dialog closes before the one-time PIN dialog opens, so the
                            // two are never shown together for this path.
                            pinUser = null
                            newPin = pin
                            reload()
                        }
                        .onFailure { error = it.message }
                }
            },
        )
    }

    // PIN generado: el usuario lo ve una sola vez, lo anota y confirma.
    newPin?.let { pin ->
        AlertDialog(
            onDismissRequest = { newPin = null },
            confirmButton = { TextButton(onClick = { newPin = null }) { Text("Listo") } },
            title = { Text("PIN generado") },
            text = { Text("Anotalo ahora: el server no lo vuelve a mostrar.\n\nPIN: $pin", style = monoStyle) },
        )
    }
}

/**
 * Diálogo de operador (alta o reseteo de PIN): nombre, PIN de 4 a 12 dígitos y, si se
 * pide, email.
 */
@Composable
private fun NewUserDialog(
    title: String = "Registrar repositor",
    confirmLabel: String = "Registrar",
    name: String = "",
    nameEditable: Boolean = true,
    showEmail: Boolean = false,
    email: String = "",
    onDismiss: () -> Unit,
    onConfirm: (name: String, pin: String, email: String) -> Unit,
) {
    // rememberSaveable keeps typed values across configuration changes. The name and email
    // parameters only seed the first value; later changes to them are ignored while the dialog
    // stays composed.
    var nameText by rememberSaveable { mutableStateOf(name) }
    // The PIN always starts empty, including when resetting.
    var pinText by rememberSaveable { mutableStateOf("") }
    var emailText by rememberSaveable { mutableStateOf(email) }
    // Tapping outside and Cancel both call onDismiss; the caller hides the dialog by dropping it
    // from composition. Confirm is enabled only for a PIN of 4 to 12 digits and, when the name is
    // editable, a non-blank name: "123" keeps it disabled, "1234" enables it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val pinOk = pinText.length in 4..12
            val nameOk = nameText.isNotBlank() || !nameEditable
            TextButton(
                onClick = { onConfirm(nameText.trim(), pinText, emailText.trim()) },
                enabled = pinOk && nameOk,
            ) { Text(confirmLabel) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        title = { Text(title) },
        text = {
            Column {
                // Disabled for PIN reset, where the name only labels whose PIN changes and is
                // exempt from the blank check.
                OutlinedTextField(
                    value = nameText,
                    onValueChange = { nameText = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = nameEditable,
                    label = { Text("Nombre") },
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                // Characters failing isDigit are dropped as they are typed or pasted, so "12a3"
                // becomes "123". Input longer than 12 digits is still accepted in the field and
                // only disables confirm.
                OutlinedTextField(
                    value = pinText,
                    onValueChange = { pinText = it.filter { c -> c.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = monoStyle,
                    label = { Text("PIN") },
                    supportingText = { Text("De 4 a 12 digitos") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                )
                // Shown only when requested; when hidden, emailText keeps its seed value and is
                // still passed to onConfirm, trimmed.
                if (showEmail) {
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = emailText,
                        onValueChange = { emailText = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Email") },
                        supportingText = { Text("Opcional") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        singleLine = true,
                    )
                }
            }
        },
    )
}
