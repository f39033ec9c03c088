/*
 * Lists the products held in the view model's reorder flow and asks it to refresh once when the
 * screen enters composition. The list draws the flow's current value immediately. The loaded flag
 * holds back the empty-list message until the first refresh has returned, so an empty list before
 * loading shows nothing rather than claiming there is nothing to reorder.
 */
package app.inventory.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.inventory.android.data.AppViewModel
import app.inventory.android.ui.EanText
import app.inventory.android.ui.InventoryScaffold

/** Los productos con el stock en el minimo o debajo: lo que hay que pedir. */
@Composable
fun ReorderScreen(model: AppViewModel, onBack: () -> Unit) {
    val products by model.reorder.collectAsState()
    var loaded by remember { mutableStateOf(false) }
    // The Unit key runs this once each time the screen enters composition, not on recomposition;
    // leaving the screen cancels it.
    LaunchedEffect(Unit) {
        model.refreshReorder()
        // This is set only after refreshReorder returns, whatever the result.
        loaded = true
    }
    InventoryScaffold(title = "Orden de compra", backLabel = "Volver", onBack = onBack) { modifier ->
        Column(modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (loaded && products.isEmpty()) {
                Text("No hay productos para reponer.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows are keyed by barcode, so each product must appear once.
                items(products, key = { it.barcode }) { p ->
                    Column {
                        Text(p.name, style = MaterialTheme.typography.titleSmall)
                        EanText(p.barcode)
                        // Stock is drawn in the error colour because every row listed is one to
                        // reorder.
                        Text("Stock ${p.stock}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}
