/*
 * Searches the branch inventory and the OpenFoodFacts catalogue from one field, switching source
 * by tapping its label. The catalogue misses a term the inventory has, and the inventory misses
 * one the catalogue has.
 */
package app.inventory.android

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest : StubbedAppTest() {
    private val field = "Поиск в базе или Open Food Facts"

    @Test fun searchesTheOwnInventoryAndTheCatalogue() {
        signIn("rita@example.com", "centro", "2222")
        click("Buscar")
        type(field, "fideos")
        waitForText("Fideos Mostachol 500g")
        click("OpenFoodFacts")
        waitForText("В БД не найдено")
        compose.onNodeWithText(field).performTextClearance()
        type(field, "agua")
        waitForText("Galletitas de Agua 300g")
        click("Моя база")
        waitForText("В базе ничего не найдено")
    }
}
