/*
 * Button that submits typed digits and closes the manual entry.
 */
package app.inventory.android.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ScanManualButton(
    onManualBarcode: (String) -> Unit,
    digits: String,
    valid: Boolean,
    manualOpen: MutableState<Boolean>) {
    // manualOpen is cleared first, so it stays false even if onManualBarcode throws.
    TextButton(onClick = {
        manualOpen.value = false
        onManualBarcode(digits)
    }, enabled = valid) { Text("Buscar") }
}
