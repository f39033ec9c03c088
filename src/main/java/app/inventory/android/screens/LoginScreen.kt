/*
 * A login screen that walks the user through four steps (Identidad, Sucursal, Pin, Codigo), all
 * driven by local Compose state. On the email route, the typed email goes to vm.discoverTenants,
 * and the returned Tenant list is shown as selectable cards. The chosen slug, the email, the PIN
 * and vm.effectiveUrl then go to vm.login. The code route calls vm.loginCodigo instead, and the
 * fingerprint button calls vm.loginBiometria. Each call runs in the screen's coroutine scope
 * inside runCatching, so a failure's message lands in error. campoError then decides whether that
 * message shows under a field (and shakes it) or in the footer text at the bottom.
 */
package app.inventory.android.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.inventory.android.data.AppViewModel
import app.inventory.android.data.Tenant
import app.inventory.android.ui.BotonHuella
import app.inventory.android.ui.Eyebrow
import app.inventory.android.ui.rememberSacudida
import app.inventory.android.ui.theme.monoStyle
import kotlinx.coroutines.launch

/**
 * Login del inventario.
 *
 * Cuatro pasos sobre un único estado local:
 *
 *  - Identidad: email del usuario. Si hay sesión en la bóveda y biometría
 *    disponible se ofrece primero el botón de huella.
 *  - Sucursal: elegir entre las sucursales encontradas para el email.
 *  - Pin: el PIN de la sucursal elegida.
 *  - Codigo: entrada por código de comercio + PIN.
 */
@Composable
fun LoginScreen(vm: AppViewModel) {
    // The step uses plain remember, so after recreation the screen returns to Identidad. The
    // email, pin, codigo and selected slug use rememberSaveable and keep their values, while the
    // discovered branch list does not.
    var paso by remember { mutableStateOf(Paso.Identidad) }
    var email by rememberSaveable { mutableStateOf("") }
    // One pin value backs both the Pin and Codigo steps, so digits typed on one route are still
    // there after switching to the other.
    var pin by rememberSaveable { mutableStateOf("") }
    // error holds the message to display, and campoError names the field it belongs to. With
    // campoError null, the message goes to the footer instead.
    var error by remember { mutableStateOf<String?>(null) }
    var campoError by remember { mutableStateOf<Campo?>(null) }
    val sacudidaEmail = rememberSacudida()
    val sacudidaCodigo = rememberSacudida()
    val sacudidaPin = rememberSacudida()
    var loading by remember { mutableStateOf(false) }
    var verificando by remember { mutableStateOf(false) }
    var sucursales by remember { mutableStateOf<List<Tenant>>(emptyList()) }
    // Holds the selected Tenant slug rather than the Tenant, so it can be saved, and the Tenant is
    // looked up again from sucursales when needed.
    var sucursalElegida by rememberSaveable { mutableStateOf<String?>(null) }
    var codigo by rememberSaveable { mutableStateOf("") }
    var pinVisible by rememberSaveable { mutableStateOf(false) }
    var biometriaEnCurso by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    // collectAsState recomposes the screen whenever these view-model flows emit, and the values
    // read here are passed straight into the login calls.
    val ultimoEmail by vm.userEmail.collectAsState()
    val haySesion by vm.haySesionEnLaBoveda.collectAsState()
    val tenantSlug by vm.tenantSlug.collectAsState()
    val effectiveUrl by vm.effectiveUrl.collectAsState()

    // Keyed on ultimoEmail, so it reruns each time the stored email changes. The blank check keeps
    // it from overwriting anything the user has already typed.
    LaunchedEffect(ultimoEmail) {
        // Prellena el email con el último usado si el campo está vacío.
        if (email.isBlank() && ultimoEmail.isNotBlank()) email = ultimoEmail
    }

    // Keyed on campoError, so it fires only when the field actually changes. Setting the same
    // field twice in a row does not shake again, which is why the blank-PIN check below also calls
    // disparar directly.
    LaunchedEffect(campoError) {
        when (campoError) {
            Campo.Email -> sacudidaEmail.disparar()
            Campo.Codigo -> sacudidaCodigo.disparar()
            Campo.Pin -> sacudidaPin.disparar()
            null -> Unit
        }
    }

    // The Unit key runs discover once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        vm.discover()
    }

    Column(
        modifier =
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(Icons.Filled.Inventory2, null, modifier = Modifier.height(56.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(12.dp))
        Eyebrow("Gestion de stock")
        // The title and subtitle both switch on the same paso value, so adding a step means adding
        // a branch to each of these when expressions and to the body below.
        Text(
            when (paso) {
                Paso.Identidad -> "Inventario"
                Paso.Sucursal -> "Elegi tu sucursal"
                Paso.Pin -> "Ingresa tu PIN"
                Paso.Codigo -> "Entrar con el codigo"
            },
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Text(
            when (paso) {
                Paso.Identidad -> "Entrá con tu email y elegí en qué sucursal estás."
                Paso.Sucursal -> "Estas son las sucursales donde podés trabajar."
                Paso.Pin -> "El PIN es el que te dio el administrador de la sucursal."
                Paso.Codigo -> "El codigo de comercio y el PIN, como siempre."
            },
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(24.dp))

        when (paso) {
            Paso.Identidad -> {
                // The fingerprint shortcut needs both a stored session and available biometrics.
                // Without either one, only the email form is shown.
                if (haySesion && vm.biometriaDisponible) {
                    BotonHuella(
                        onListo = {
                            biometriaEnCurso = true
                            error = null
                            scope.launch {
                                // A failed biometric login only sets the footer error. Nothing
                                // here changes paso, so the user stays on Identidad either way.
                                runCatching { vm.loginBiometria() }
                                    .onFailure { error = it.message }
                                // Reset after the call whether it succeeded or failed, so the
                                // button's cargando state always ends.
                                biometriaEnCurso = false
                            }
                        },
                        onError = { error = it },
                        modifier = Modifier.fillMaxWidth(),
                        cargando = biometriaEnCurso,
                    )
                    Spacer(Modifier.height(16.dp))
                }
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it.trim() },
                    modifier = Modifier.fillMaxWidth().offset { sacudidaEmail.offset() },
                    label = { Text("Email") },
                    supportingText = { if (campoError == Campo.Email) Text(error ?: "") },
                    isError = campoError == Campo.Email,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                )
                // Clearing both error fields keeps a leftover email error from appearing in the
                // footer once the code route is shown.
                TextButton(
                    onClick = {
                        paso = Paso.Codigo
                        error = null
                        campoError = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Entrar con el codigo") }
                Spacer(Modifier.height(8.dp))
                // The button disables itself through loading while discovery runs, so a second tap
                // cannot start a parallel request.
                Button(
                    onClick = {
                        loading = true
                        error = null
                        campoError = null
                        scope.launch {
                            verificando = true
                            // discoverTenants suspends inside the launched coroutine. An exception
                            // from it is caught and turned into an email field error.
                            runCatching { vm.discoverTenants(email) }
                                .onSuccess { lista ->
                                    sucursales = lista
                                    // A list with exactly one branch preselects its slug. For
                                    // example, one Tenant gives its slug, while zero or two or
                                    // more give null, leaving Continuar disabled until a card is
                                    // tapped. An empty list still moves to the Sucursal step,
                                    // which then has no cards.
                                    sucursalElegida = lista.singleOrNull()?.slug
                                    paso = Paso.Sucursal
                                }
                                .onFailure {
                                    error = it.message
                                    campoError = Campo.Email
                                }
                            verificando = false
                            // loading is cleared only after the result has been applied, so the
                            // spinner stays up until paso or the error has changed.
                            loading = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading && email.isNotBlank(),
                ) {
                    // While loading, a spinner replaces the label inside the button, and the
                    // button itself stays in place.
                    if (loading) {
                        CircularProgressIndicator(strokeWidth = 2.dp)
                    } else {
                        Text("Continuar")
                    }
                }
            }

            Paso.Sucursal -> {
                // Each card compares its slug with sucursalElegida to decide its colors, border
                // and check mark, so at most one card looks selected at a time.
                sucursales.forEach { tenant ->
                    val marcada = sucursalElegida == tenant.slug
                    // Tapping a card only stores its slug. Moving on to the PIN still requires the
                    // Continuar button.
                    Card(
                        modifier =
                            Modifier.fillMaxWidth()
                                .padding(bottom = 10.dp)
                                .clickable { sucursalElegida = tenant.slug },
                        colors =
                            CardDefaults.cardColors(
                                containerColor =
                                    if (marcada) MaterialTheme.colorScheme.primaryContainer
                                    else MaterialTheme.colorScheme.surfaceVariant,
                            ),
                        border = if (marcada) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.Filled.Storefront, null, tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                // A branch with a blank name is shown by its slug instead. For
                                // example, name "" with slug "centro" displays "centro" twice.
                                Text(
                                    tenant.name.ifBlank { tenant.slug },
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                Text(
                                    tenant.slug,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            if (marcada) {
                                Icon(Icons.Filled.Check, null, tint = MaterialTheme.colorScheme.primary)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Enabled only once a slug is selected. The Pin step relies on this when it reads
                // sucursalElegida.
                Button(
                    onClick = { paso = Paso.Pin; error = null },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = sucursalElegida != null,
                ) { Text("Continuar") }
                // Going back keeps sucursales and the selection, so discovery is only repeated if
                // Continuar is pressed again on Identidad.
                TextButton(
                    onClick = { paso = Paso.Identidad; error = null },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Volver") }
            }

            Paso.Pin -> {
                // The Tenant is found again by slug to label the PIN field. If no branch matches,
                // the supporting text is empty.
                val tenant = sucursales.firstOrNull { it.slug == sucursalElegida }
                // Every edit passes through filtrarPin before it is stored, both here and in the
                // Codigo step.
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = filtrarPin(it) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = monoStyle,
                    label = { Text("PIN") },
                    trailingIcon = {
                        IconButton(onClick = { pinVisible = !pinVisible }) {
                            // pinVisible is shared, so showing the PIN on one step also shows it
                            // on the other.
                            Icon(if (pinVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, null)
                        }
                    },
                    supportingText = { Text(tenant?.let { it.name.ifBlank { it.slug } } ?: "") },
                    visualTransformation = if (pinVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                Spacer(Modifier.height(20.dp))
                // A blank PIN sets only error, with no campoError, so the message appears in the
                // footer rather than under the field.
                Button(
                    onClick = {
                        if (pin.isBlank()) {
                            error = "Ingresa el PIN"
                            return@Button
                        }
                        loading = true
                        error = null
                        scope.launch {
                            // The Sucursal step advances only with a slug selected, so orEmpty
                            // here only satisfies the nullable type.
                            runCatching { vm.login(effectiveUrl, sucursalElegida.orEmpty(), email, pin) }
                                .onFailure { error = it.message }
                            // Only loading is reset here. On success, this screen changes nothing
                            // else.
                            loading = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading,
                ) {
                    if (loading) {
                        CircularProgressIndicator(strokeWidth = 2.dp)
                    } else {
                        Text("Entrar")
                    }
                }
                // Returns to the branch list with the current selection still marked.
                TextButton(onClick = { paso = Paso.Sucursal; error = null }, modifier = Modifier.fillMaxWidth()) {
                    Text("Cambiar sucursal")
                }
            }

            Paso.Codigo -> {
                OutlinedTextField(
                    value = codigo,
                    onValueChange = { codigo = it.trim().lowercase() },
                    modifier = Modifier.fillMaxWidth().offset { sacudidaCodigo.offset() },
                    label = { Text("Codigo de comercio") },
                    supportingText = { if (campoError == Campo.Codigo) Text(error ?: "") },
                    isError = campoError == Campo.Codigo,
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = filtrarPin(it) },
                    modifier = Modifier.fillMaxWidth().offset { sacudidaPin.offset() },
                    textStyle = monoStyle,
                    label = { Text("PIN") },
                    trailingIcon = {
                        IconButton(onClick = { pinVisible = !pinVisible }) {
                            Icon(if (pinVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, null)
                        }
                    },
                    supportingText = if (campoError == Campo.Pin) {
                        { Text(error ?: "") }
                    } else {
                        null
                    },
                    isError = campoError == Campo.Pin,
                    visualTransformation = if (pinVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                Spacer(Modifier.height(20.dp))
                // A blank PIN is caught before any network call and marked as a PIN field error.
                // The button is also disabled while codigo is blank, so both inputs are required.
                Button(
                    onClick = {
                        if (pin.isBlank()) {
                            error = "Ingresa el PIN"
                            campoError = Campo.Pin
                            sacudidaPin.disparar()
                            return@Button
                        }
                        loading = true
                        error = null
                        campoError = null
                        scope.launch {
                            // A failed code login sets only error, so the message shows in the
                            // footer, not under either field.
                            runCatching { vm.loginCodigo(effectiveUrl, codigo, pin) }
                                .onFailure { error = it.message }
                            loading = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading && codigo.isNotBlank(),
                ) {
                    if (loading) {
                        CircularProgressIndicator(strokeWidth = 2.dp)
                    } else {
                        Text("Entrar")
                    }
                }
                // Clearing campoError keeps a code or PIN error from following the user back to
                // the email field.
                TextButton(onClick = { paso = Paso.Identidad; error = null; campoError = null }, modifier = Modifier.fillMaxWidth()) {
                    Text("Volver")
                }
            }
        }

        // The footer shows only messages not tied to a field, so a field error is never displayed
        // twice.
        if (error != null && campoError == null) {
            Spacer(Modifier.height(12.dp))
            Text(error ?: "", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
