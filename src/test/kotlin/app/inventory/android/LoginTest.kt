package app.inventory.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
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
}
