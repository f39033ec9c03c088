/*
 * Tests the settings screen in three parts. Preferences must survive an activity restart and reach
 * the window. Only an admin sees the operator list, with create, PIN reset, deactivate, branch
 * filter and reactivate, and its permission switches are written to the stub server. Server-side
 * effects are checked by reading the stub's users map directly.
 */
package app.inventory.android

import android.view.WindowManager
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import app.inventory.android.data.AppSettings
import app.inventory.android.data.FontSize
import app.inventory.android.data.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest : StubbedAppTest() {
    /** The preference switches, in screen order: sound, keep the screen on. */
    private fun toggle(index: Int) =
        tap(compose.onAllNodes(isToggleable() and hasParent(hasAnyDescendant(hasText("PREFERENCIAS"))))[index])

    @Test fun preferencesHoldAfterRestartAndApplyToTheWindow() {
        signIn("rita@example.com", "centro", "2222")
        click("Ajustes")
        click("Oscuro")
        click("Grande")
        toggle(0)
        toggle(1)
        // Restarting only once keepScreenOn is set in the view model ensures the last switch was
        // taken in before the activity goes away.
        waitFor(5_000) { vm.settings.value.keepScreenOn }
        launch()
        // The restarted activity must load all four choices made above.
        waitFor(5_000) { vm.settings.value == AppSettings(ThemeMode.OSCURO, FontSize.GRANDE, false, true) }
        compose.waitForIdle()
        // FLAG_KEEP_SCREEN_ON is one bit of the window flags, so a non-zero mask means the setting
        // reached the window.
        scenario!!.onActivity { assertTrue(it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0) }
    }

    @Test fun adminManagesOperatorsAndSeesTheServerState() {
        signIn("ana@example.com", "centro", "1234")
        click("Ajustes")
        waitForText("Rita Repositora")
        waitForText("3 producto(s) cargado(s)")
        assertTrue(shows("Ruta: por internet"))

        click("Registrar repositor")
        type("Nombre", "Nora Nueva")
        type("PIN", "5555")
        click("Registrar")
        waitForText("PIN: 5555")
        click("Listo")
        waitForText("Nora Nueva")
        // The stub keeps PINs per branch id, so the new operator's PIN appears under t1 alone.
        assertEquals(mapOf("t1" to "5555"), stub.users.values.first { it.name == "Nora Nueva" }.pins)

        // Index 1 picks the second Resetear PIN button, which the check below ties to user u2.
        click("Resetear PIN", 1) // Rita's card
        waitForText("Nuevo PIN para Rita Repositora")
        type("PIN", "7777")
        // With no index, click takes the last matching node, the dialog's button rather than a
        // card's.
        click("Resetear PIN")
        waitForText("PIN: 7777")
        click("Listo")
        assertEquals("7777", stub.users.getValue("u2").pins["t1"])

        // The second Desactivar button again belongs to u2.
        click("Desactivar", 1)
        waitForText("Desactivado")
        assertFalse(stub.users.getValue("u2").active)

        click("Sucursal Norte")
        waitForText("Todavia no hay operadores cargados.")
        click("Todos")
        waitForText("Rita Repositora")

        stub.users.remove("u2") // gone from the server meanwhile: reactivating her fails
        // The stub answers a missing operator id with a 404, and the app shows its text.
        click("Reactivar")
        waitForText("No existe ese operador")
    }

    @Test fun aRepositorSeesNoOperatorsNorServerState() {
        signIn("rita@example.com", "centro", "2222")
        click("Ajustes")
        waitForText("PREFERENCIAS")
        // A non-admin sees neither section heading.
        assertFalse(shows("OPERADORES"))
        assertFalse(shows("ESTADO"))
    }

    @Test fun anAdminSwitchesAnOperatorsPermissionOnTheServer() {
        signIn("ana@example.com", "centro", "1234")
        click("Ajustes")
        click("Pablo Precios")
        waitForText("PERMISOS DE USUARIO")
        waitForText("edit_price")
        // onNode requires exactly one match, so this screen holds a single switch.
        tap(compose.onNode(isToggleable()))
        // Waits for an explicit false, so the tap must send the flag to the server, not just drop
        // it.
        waitFor(5_000) { stub.users.getValue("u3").permissions["edit_price"] == false }
    }
}
