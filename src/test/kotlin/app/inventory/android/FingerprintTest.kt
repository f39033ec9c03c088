package app.inventory.android

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import app.inventory.android.data.SessionState
import app.inventory.android.data.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** The fingerprint sensor is a device: Robolectric's shadows stand in for it and for the prompt's success. */
@RunWith(RobolectricTestRunner::class)
class FingerprintTest : StubbedAppTest() {
    @Before fun fingerprintReady() {
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    /** The user lays a finger on the sensor of the prompt on screen. */
    private fun fingerOnSensor() {
        waitFor(5_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitForIdle()
    }

    private fun vaultSwitch() = tap(compose.onNode(isToggleable() and hasParent(hasAnyDescendant(hasText("SEGURIDAD")))))

    private fun fingerprintButton() = tap(compose.onNode(hasText("Entrar con huella", substring = true)))

    /** Turns the vault on from Settings and signs out, leaving the login screen with its button. */
    private fun vaultOnAndSignOut() {
        signIn("ana@example.com", "centro", "1234")
        click("Ajustes")
        vaultSwitch()
        fingerOnSensor()
        waitFor(5_000) { vm.haySesionEnLaBoveda.value }
        assertTrue(vm.session.value is SessionState.SignedIn)
        click("Cerrar sesion")
        waitForText("Entrar con huella")
    }

    @Test fun theVaultKeepsTheSessionBehindTheFingerprintUntilSwitchedOff() {
        vaultOnAndSignOut()
        fingerprintButton()
        fingerOnSensor()
        waitForText("Escanear código")
        runBlocking { SessionStore(app).updateTenant("centro", "Sucursal Centro") } // the store emits again
        compose.waitForIdle()
        assertTrue(vm.session.value is SessionState.SignedIn)
        click("Ajustes")
        vaultSwitch()
        waitFor(5_000) { !vm.haySesionEnLaBoveda.value }
    }

    @Test fun aTokenTheServerRevokedEmptiesTheVault() {
        vaultOnAndSignOut()
        click("Entrar con el codigo")
        type("Codigo de comercio", "centro")
        click("Entrar") // with no PIN: the error goes under the PIN field
        waitForText("Ingresa el PIN")
        click("Volver")
        stub.revokeSessions("u1")
        fingerprintButton()
        fingerOnSensor()
        waitFor(5_000) { !vm.haySesionEnLaBoveda.value }
        waitForText("Sesion vencida o invalida")
        compose.waitUntil(5_000) { !shows("Entrar con huella") }
        assertTrue(vm.session.value == SessionState.SignedOut)
    }
}
