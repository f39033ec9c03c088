/*
 * Provides biometric unlock for the login screen in Compose. The extension walks the Context chain
 * to find the hosting FragmentActivity. The remember function builds one BiometricPrompt for that
 * activity and returns a lambda that shows it, or null when there is no activity. The button
 * enables itself only when that lambda exists and nothing is loading. Callbacks and texts are read
 * through rememberUpdatedState, so a prompt that was created once still uses the latest values.
 */
package app.inventory.android.ui

import android.content.Context
import android.content.ContextWrapper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** Busca la actividad que aloja la pantalla (BiometricPrompt la necesita). */
fun Context.activityDeFragmento(): FragmentActivity? {
    var c: Context? = this
    // The walk stops at the first context that is not a wrapper, so an application context or a
    // plain Context ends in null.
    while (c is ContextWrapper) {
        if (c is FragmentActivity) return c
        c = c.baseContext
    }
    return null
}

/** Prepara el desbloqueo biometrico del telefono.
 *  Devuelve una funcion que despliega el cuadro del biometrico,
 *  o null si no se encontro una FragmentActivity que lo aloje. */
@Composable
fun rememberPromptBiometrico(
    onListo: () -> Unit,
    onError: (String) -> Unit,
    title: String = "Entrar con huella",
    subtitle: String = "Desbloque\u00e1 Inventario",
    negativeText: String = "Usar el PIN",
): (() -> Unit)? {
    val contexto = LocalContext.current
    // Keyed on the context, so the walk runs again only when LocalContext changes.
    val actividad = remember(contexto) { contexto.activityDeFragmento() }
    // The callback object is created once, but through this state it calls whichever onListo the
    // latest recomposition passed.
    val onListoActual by rememberUpdatedState(onListo)
    val onErrorActual by rememberUpdatedState(onError)
    val titleActual by rememberUpdatedState(title)
    val subtitleActual by rememberUpdatedState(subtitle)
    val negativeTextActual by rememberUpdatedState(negativeText)
    // Keyed on the activity, so a new activity gets a new prompt bound to it. A null activity
    // gives a null prompt.
    val prompt = remember(actividad) {
        actividad?.let { a ->
            BiometricPrompt(
                a,
                ContextCompat.getMainExecutor(a),
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        onListoActual()
                    }

                    override fun onAuthenticationError(code: Int, msg: CharSequence) {
                        // Cancelar / "usar el PIN" no es un error: no se muestra nada.
                        val esCancelacion = code == BiometricPrompt.ERROR_USER_CANCELED ||
                            code == BiometricPrompt.ERROR_NEGATIVE_BUTTON ||
                            code == BiometricPrompt.ERROR_CANCELED
                        // Any other error code, such as a lockout, passes the system's message
                        // text to onError.
                        if (!esCancelacion) onErrorActual(msg.toString())
                    }
                },
            )
        }
    }
    return remember(prompt, actividad) {
        // The texts are read each time the lambda runs, so a later title change applies to the
        // next prompt. Only strong or weak biometrics are allowed, with no device credential,
        // which is why a negative button text must be set.
        prompt?.let { p ->
            { p.authenticate(BiometricPrompt.PromptInfo.Builder()
                .setTitle(titleActual).setSubtitle(subtitleActual).setNegativeButtonText(negativeTextActual)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
                    or BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build()) }
        }
    }
}

/** Boton "Entrar con huella" para el login. Queda deshabilitado mientras
 *  carga o si no se pudo preparar el biometrico. Tras autenticar llama 'onListo'. */
@Composable
fun BotonHuella(
    onListo: () -> Unit,
    onError: (String) -> Unit,
    modifier: Modifier = Modifier,
    texto: String = "Entrar con huella",
    cargando: Boolean = false,
) {
    val autenticar = rememberPromptBiometrico(onListo, onError, title = texto)
    // The safe call leaves the click as a no-op when the lambda is null, even though the button is
    // disabled in that case.
    OutlinedButton(onClick = { autenticar?.invoke() }, modifier = modifier, enabled = autenticar != null && !cargando) {
        if (cargando) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Icon(Icons.Filled.Fingerprint, null, modifier = Modifier.size(20.dp))
            // The leading spaces separate the label from the fingerprint icon.
            Text("  $texto")
        }
    }
}
