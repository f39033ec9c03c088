/*
 * Covers the product form reached from search or a typed code, in four cases. A barcode may
 * already be in the branch's inventory, or be known only to the catalogue, or be edited by a user
 * who may not change prices, or be unknown and saved with no name. Each test edits through the UI
 * and then reads the stub server's stored product to check what was saved.
 */
package app.inventory.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductTest : StubbedAppTest() {
    /**
     * Index 0 taps the first node showing the result, not the last as click does by default;
     * waiting for the barcode heading confirms the form opened.
     */
    private fun openFromSearch(query: String, result: String, catalogue: Boolean = false) {
        click("Buscar")
        if (catalogue) click("OpenFoodFacts")
        type("Поиск в базе или Open Food Facts", query)
        click(result, 0)
        waitForText("CODIGO DE BARRAS")
    }

    @Test fun aKnownBarcodeOpensItsDataAndASaveGoesBackToScanning() {
        signIn("ana@example.com", "centro", "1234")
        openFromSearch("yerba", "Yerba Suave 1kg")
        waitForText("Producto ya cargado")
        compose.onNode(hasSetTextAction() and hasText("12")).assertExists() // its stock, ready to edit
        // The field holding 3500 is the price, as the check below shows: replacing its text makes
        // the stored price 35000.
        replace("3500", "35000")
        click("GUARDAR")
        waitForText("Producto cargado")
        // price is a Double, so a delta of 0.0 demands an exact match.
        assertEquals(35000.0, stub.product("centro", "7790001000011")!!.price, 0.0)
        click("Listo")
        waitForText("Escanear código")
    }

    @Test fun aCatalogueOnlyBarcodeComesPrefilledAndIsStoredOnSave() {
        signIn("ana@example.com", "centro", "1234")
        openFromSearch("galletitas", "Galletitas de Agua 300g", catalogue = true)
        waitForText("Producto no encontrado")
        waitForText("Referencia del catalogo")
        // The name field arrives already filled from the catalogue entry, before any typing.
        compose.onNode(hasSetTextAction() and hasText("Galletitas de Agua 300g")).assertExists()
        click("GUARDAR")
        waitForText("Producto cargado")
        // Nothing was typed, so the name, price and group saved here all come from the catalogue
        // entry.
        val saved = stub.product("centro", "7791234567895")!!
        assertEquals("Galletitas de Agua 300g", saved.name)
        assertEquals(1100.0, saved.price, 0.0)
        assertEquals("Almacen", saved.grupo)
    }

    @Test fun withoutEditPriceThePriceStaysAndTheFieldSaysSo() {
        signIn("rita@example.com", "centro", "2222")
        openFromSearch("lavandina", "Lavandina 1L")
        waitForText("Solo el admin carga precios")
        // The price field is shown but disabled for this account.
        compose.onNode(hasText("Precio unitario ($)")).assertIsNotEnabled()
        replace("Brillo", "Brillo Max")
        click("GUARDAR")
        waitForText("Producto cargado")
        val saved = stub.product("centro", "7790001000028")!!
        assertEquals("Brillo Max", saved.brand)
        // The brand change is saved while the price stays at the stored 900.
        assertEquals(900.0, saved.price, 0.0)
    }

    @Test fun anUnknownManualCodeGetsAnEmptyFormThatNeedsAName() {
        signIn("ana@example.com", "centro", "1234")
        click("Abrir")
        click("Agregar código")
        type("Código", "7790009999990")
        click("Buscar")
        waitForText("Producto no encontrado")
        // Saving with the name still empty must fail and store nothing, which assertNull confirms.
        click("GUARDAR")
        waitForText("El producto necesita un nombre")
        assertNull(stub.product("centro", "7790009999990"))
    }
}
