package app.inventory.android.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.inventory.android.ui.theme.signal

/**
 * The opt-in is required for combinedClickable.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SuggestedField(
    label: String,
    placeholder: String,
    value: String,
    onValueChange: (String) -> Unit,
    showReplace: Boolean,
    confirmed: Boolean,
    onConfirm: () -> Unit,
    onReplace: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With neither flag set, the row holds only the field.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the field all the width left after the trailing icons.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            singleLine = true,
        )
        // Confirmed wins over showReplace: the check becomes a plain icon with no click, and the
        // replace control is hidden, so a confirmed value cannot be confirmed or replaced again
        // from here.
        if (confirmed) {
            Icon(
                Icons.Filled.Check,
                contentDescription = "$label confirmado",
                tint = signal,
                modifier = Modifier.padding(start = 6.dp),
            )
        } else if (showReplace) {
            IconButton(onClick = onConfirm) {
                Icon(Icons.Filled.Check, contentDescription = "Confirmar $label", tint = signal)
            }
            // Reemplazar solo con toque largo; el toque corto no hace nada.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .combinedClickable(onClick = {}, onLongClick = onReplace),
                contentAlignment = Alignment.Center,
            ) {
                // The description announces the long press because a plain tap on this box does
                // nothing.
                Icon(
                    Icons.Filled.Close,
                    contentDescription = "Reemplazar $label (mantener apretado)",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
