/*
 * Draws an indeterminate circular progress indicator of the given size in the theme's Signal
 * colour, with a thin 2 dp stroke.
 */
package app.inventory.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.inventory.android.ui.theme.Signal

/** Indicador de espera chico, en el color de señal. */
@Composable
fun RedDotSpinner(size: Dp) {
    CircularProgressIndicator(Modifier.size(size), color = Signal, strokeWidth = 2.dp)
}
