/*
 * Shows the stock count from the view model's count flow and lets the user close it. Because the
 * count is collected as state, totals and rows redraw whenever the model emits. Closing calls
 * applyCount or cancelCount on a coroutine tied to the screen and turns the Result into a message
 * under the content. A local busy flag disables both buttons while a close is running. The buttons
 * appear only while the count's status is "open".
 */
package app.inventory.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.inventory.android.data.AppViewModel
import app.inventory.android.ui.DataRow
import app.inventory.android.ui.Eyebrow
import app.inventory.android.ui.InventoryScaffold
import kotlinx.coroutines.launch

/**
 * El conteo de stock abierto: lo contado de cada producto contra el stock del sistema, los
 * totales, y aplicarlo (el stock pasa a ser lo contado) o cancelarlo.
 */
@Composable
fun CountScreen(model: AppViewModel, onBack: () -> Unit) {
    val count by model.count.collectAsState()
    var message by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // aplica o cancela y deja dicho como salio
    fun close(apply: Boolean) {
        busy = true
        scope.launch {
            val result = if (apply) model.applyCount() else model.cancelCount()
            message = result.fold(
                { if (apply) "Conteo aplicado: el stock quedo como lo contado." else "Conteo cancelado: el stock no cambio." },
                { AppViewModel.describe(it) },
            )
            busy = false
        }
    }

    InventoryScaffold(title = "Conteo", backLabel = "Volver", onBack = onBack) { modifier ->
        Column(modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The delegated count is copied into a local so it can be smart-cast to non-null.
            val c = count
            if (c == null) {
                Text("No hay ningun conteo abierto.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // Without a label the status is shown, for example "Conteo open".
                Eyebrow(c.label ?: "Conteo ${c.status}")
                DataRow("Productos", c.totals.items.toString())
                DataRow("Contados", c.totals.counted.toString())
                DataRow("Con diferencia", c.totals.differences.toString())
                // weight(1f) gives the list the leftover height, so the buttons and message below
                // stay on screen however long it gets.
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Rows keep their identity by barcode across updates; keys must be unique
                    // within a count.
                    items(c.items, key = { it.barcode }) { item ->
                        Column {
                            // A blank name falls back to the barcode.
                            Text(item.name.ifBlank { item.barcode }, style = MaterialTheme.typography.titleSmall)
                            // A null systemStock or difference is printed as "-".
                            Text(
                                "Contado ${item.counted} · Sistema ${item.systemStock ?: "-"} · Diferencia ${item.difference ?: "-"}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
                // Once the model reports any other status, such as after applying, the buttons
                // disappear and only the message remains.
                if (c.status == "open") {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { close(apply = true) }, enabled = !busy, modifier = Modifier.weight(1f)) { Text("Aplicar") }
                        OutlinedButton(onClick = { close(apply = false) }, enabled = !busy, modifier = Modifier.weight(1f)) { Text("Cancelar conteo") }
                    }
                }
            }
            // The message stays until the next close replaces it, and it shows even when no count
            // is open.
            message?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }
    }
}
