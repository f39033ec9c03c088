/*
 * Wraps a screen in a Material 3 Scaffold with a top bar holding the title and a text button that
 * calls onBack. The body receives a Modifier already padded by the Scaffold's inner padding, so
 * the content must apply it to its root to stay clear of the bar.
 */
package app.inventory.android.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding

/** Pantalla con barra de titulo y un boton para volver; [content] recibe el modifier del cuerpo. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventoryScaffold(
    title: String,
    backLabel: String,
    onBack: () -> Unit,
    content: @Composable (Modifier) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { TextButton(onClick = onBack) { Text(backLabel) } },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
    ) { padding -> content(Modifier.padding(padding)) }
}
