/*
 * Text label switched by countMode; as a RowScope extension it can only be called inside row
 * content.
 */
package app.inventory.android.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.ScanCountLabel(countMode: Boolean) {
    Text(if (countMode) "Contando..." else "Contar")
}
