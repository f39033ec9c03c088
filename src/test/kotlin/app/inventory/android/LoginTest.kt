/*
 * Drives the login screens of MainActivity under Robolectric against the in-process stub server.
 * It covers the email, branch and PIN path, the store code and PIN path, and the server's error
 * texts shown on screen. It also checks that a session outlives an activity restart until the user
 * signs out. Each test starts signed out, because the base class clears the stored session, and
 * finds every control by its visible text.
 */
package app.inventory.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import app.inventory.android.data.SessionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : StubbedAppTest() {
    @Test fun signInByEmailBranchAndPin() {
        launch()
        waitForText("Continuar")
        compose.onNodeWithText("Continuar").assertIsNotEnabled()
        type("Email", "rita@example.com")
        click("Continuar")
        waitForText("Sucursal Centro")
        click("Continuar") // the only branch comes preselected
        waitForText("Ingresa tu PIN")
        type("PIN", "2222")
        click("Entrar")
        waitForText("Escanear código")
    }

    @Test fun signInByStoreCodeAndPin() {
        launch()
        click("Entrar con el codigo")
        type("Codigo de comercio", "centro")
        click("Entrar")
        waitForText("Ingresa el PIN")
        // After the store code step the view model still holds no session, so only the PIN step
        // signs in.
        assertEquals(SessionState.SignedOut, vm.session.value)
        type("PIN", "2222")
        click("Entrar")
        waitForText("Escanear código")
    }

    @Test fun wrongPinAndUnknownEmailShowTheServersReason() {
        launch()
        type("Email", "nadie@example.com")
        click("Continuar")
        // The stub answers an unknown email with a 404 whose error text is shown unchanged.
        waitForText("No hay ninguna cuenta con ese email")
        click("Entrar con el codigo")
        type("Codigo de comercio", "centro")
        // Here the code and the PIN are both typed before a single tap on Entrar, with no wait for
        // a separate PIN step.
        type("PIN", "9999")
        click("Entrar")
        waitForText("PIN incorrecto")
        assertEquals(SessionState.SignedOut, vm.session.value)
    }

    @Test fun aWrongPinAfterAFailedEmailLookupIsShown() {
        launch()
        type("Email", "nadie@example.com")
        click("Continuar")
        waitForText("No hay ninguna cuenta con ese email")
        // replace finds the field by the text it holds, so this also requires the failed lookup to
        // leave the typed email in place.
        replace("nadie@example.com", "rita@example.com")
        click("Continuar")
        // The second Continuar confirms the branch step; click always taps the last node with that
        // text.
        click("Continuar")
        type("PIN", "9999")
        click("Entrar")
        waitForText("PIN incorrecto")
    }

    @Test fun sessionSurvivesRestartAndSignOutReturnsToLogin() {
        // signIn calls the view model's login directly and waits for the scan screen; launch then
        // restarts the activity, so the session must come back from storage.
        signIn("rita@example.com", "centro", "2222")
        launch()
        waitForText("Escanear código")
        assertTrue(vm.session.value is SessionState.SignedIn)
        click("Ajustes")
        click("Cerrar sesion")
        waitForText("Continuar")
        assertEquals(SessionState.SignedOut, vm.session.value)
    }
}
