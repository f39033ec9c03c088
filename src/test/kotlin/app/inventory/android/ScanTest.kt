/*
 * Exercises the scan screen with no real camera: its bottom sheet, manual code entry with its
 * length check, and the reorder list. Stock counts are fed through scanCount with the same call
 * the camera callback makes, then applied or cancelled. With the camera permission denied, the
 * screen asks for it instead. Results are checked both on screen and in the stub's stored stock.
 */
package app.inventory.android

import android.Manifest
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import app.inventory.android.screens.scanCount
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest : StubbedAppTest() {
    /** Count mode on, [reads] camera reads of [barcode] (as the camera callback makes them), then finish. */
    private fun count(barcode: String, reads: Int) {
        click("Abrir")
        click("Tomar inventario")
        // waitFor idles the main looper before each check, so the effect that opens the count gets
        // to run.
        waitFor { vm.count.value?.status == "open" }
        // Each read runs inside runBlocking, so all reads finish in order before the summary is
        // awaited; three reads of one barcode give "Contados 3 en 1 productos".
        repeat(reads) { runBlocking { scanCount(vm, barcode, app) } }
        waitForText("Contados $reads en 1 productos")
        click("Terminar conteo")
        waitForText("Contado $reads")
    }

    @Test fun theScanScreenOpensWithoutACameraAndItsSheetWorks() {
        signIn("rita@example.com", "centro", "2222")
        // Before Abrir is tapped, the manual entry action is not shown.
        assertFalse(shows("Agregar código"))
        click("Abrir")
        waitForText("Agregar código")
        click("Cerrar")
        // compose.waitUntil is used directly because the condition is an absence, which
        // waitForText cannot express.
        compose.waitUntil(5_000) { !shows("Agregar código") }
    }

    @Test fun aManualCodeNeedsEightToFourteenDigitsAndIsLookedUp() {
        signIn("rita@example.com", "centro", "2222")
        click("Abrir")
        click("Agregar código")
        // Seven digits is one short of the minimum, so the last Buscar node, the sheet's button,
        // stays disabled.
        type("Código", "1234567")
        compose.onAllNodesWithText("Buscar").onLast().assertIsNotEnabled()
        compose.onNodeWithText("Código").performTextClearance()
        // Thirteen digits lies within 8 to 14, so the same button becomes enabled.
        type("Código", "7790001000011")
        compose.onAllNodesWithText("Buscar").onLast().assertIsEnabled()
        click("Buscar")
        waitForText("Producto ya cargado") // a typed code is looked up like a scanned one
        compose.onNode(hasSetTextAction() and hasText("12")).assertExists() // its stock
    }

    @Test fun applyingACountSetsTheStockToTheCountedFigure() {
        signIn("rita@example.com", "centro", "2222")
        count("7790001000011", 3)
        // Before applying, the count shows the system stock of 12 beside the 3 counted.
        waitForText("Sistema 12")
        click("Aplicar")
        waitForText("Conteo aplicado")
        // Applying replaces 12 with the counted 3 rather than adding the two.
        assertEquals(3, stub.product("centro", "7790001000011")!!.stock)
    }

    @Test fun cancellingACountLeavesTheStockAndTheNextCountIsANewOne() {
        signIn("rita@example.com", "centro", "2222")
        count("7790001000028", 1)
        // Kept to compare with the id of the next count.
        val first = vm.count.value!!.id
        click("Cancelar conteo")
        waitForText("Conteo cancelado")
        // A cancelled count leaves the stored stock at its seeded 2.
        assertEquals(2, stub.product("centro", "7790001000028")!!.stock)
        click("Volver")
        count("7790001000028", 1) // a new open count, and the read is counted in it
        // The second count must be a new one, not the cancelled one reopened.
        assertNotEquals(first, vm.count.value!!.id)
    }

    @Test fun reorderListsTheProductsAtOrBelowTheMinimum() {
        signIn("rita@example.com", "centro", "2222")
        click("Abrir")
        click("Crear orden")
        waitForText("Fideos Mostachol 500g")
        // A product above the minimum must not appear in the list.
        assertFalse(shows("Lavandina 1L"))
    }

    @Test fun withoutTheCameraPermissionTheScreenAsksForIt() {
        // Denied before launch, so the first permission check already fails.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        launch()
        // Login goes straight through the view model instead of signIn, so the test waits for the
        // permission prompt rather than the scan screen's title.
        runBlocking { vm.login(stub.url, "centro", "rita@example.com", "2222") }
        waitForText("PERMISO NECESARIO")
        waitForText("Permitir camara")
        scenario!!.onActivity {
            // Robolectric records the last permission request on the shadow activity, so this
            // proves the app asked for the camera.
            assertTrue(Manifest.permission.CAMERA in shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
    }
}
