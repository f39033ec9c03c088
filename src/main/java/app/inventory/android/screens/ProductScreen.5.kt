package app.inventory.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.inventory.android.ui.theme.monoStyle

@Composable
private fun StockStepper(
    value: String,
    onValueChange: (String) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Input keeps only digits and '-' (e.g. typing "1a2" yields "12"), but '-' may land
        // anywhere, so the text is not guaranteed to be a number.
        OutlinedTextField(
            value = value,
            onValueChange = { value_ -> onValueChange(value_.filter { it.isDigit() || it == '-' }) },
            label = { Text("Cantidad") },
            supportingText = { Text("Solo numeros") },
            singleLine = true,
            textStyle = monoStyle,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(8.dp))
        // Both steppers parse the current text and treat an unparsable value ("", "-", "3-4" or
        // out-of-Int-range) as 0, so a tap on an empty field gives "-1" or "1". No lower bound is
        // applied, so the count can go negative.
        IconButton(onClick = {
            val current = value.toIntOrNull() ?: 0
            onValueChange((current - 1).toString())
        }) { Icon(Icons.Default.Remove, contentDescription = "Menos") }
        IconButton(onClick = {
            val current = value.toIntOrNull() ?: 0
            onValueChange((current + 1).toString())
        }) { Icon(Icons.Default.Add, contentDescription = "Mas") }
    }
}

@Composable
private fun SaveButton(
    saving: Boolean,
    onClick: () -> Unit,
    label: String = "Guardar",
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // Disabling while saving blocks repeated taps from firing onClick again mid-save; the spinner
    // replaces the label for that time.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = !saving,
    ) {
        if (saving) CircularProgressIndicator(strokeWidth = 2.dp) else Text(label)
    }
}

@Composable
private fun GroupFields(
    groupValue: String,
    onGroupChange: (String) -> Unit,
    rubroValue: String,
    onRubroChange: (String) -> Unit,
    suggestedGroup: String?,
    suggestedRubro: String?,
    groupLocked: Boolean,
    onGroupAccept: () -> Unit,
    rubroLocked: Boolean,
    onRubroAccept: () -> Unit,
    onGroupManual: () -> Unit,
    onRubroManual: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The field shows as suggested only while unlocked, a suggestion exists and the text still
        // equals it exactly; any edit drops that state.
        SuggestedField(
            label = "Grupo",
            placeholder = "Limpieza",
            value = groupValue,
            onValueChange = onGroupChange,
            isSuggested = !groupLocked && suggestedGroup != null && groupValue == suggestedGroup,
            isLocked = groupLocked,
            onAccept = onGroupAccept,
            onManual = onGroupManual,
            modifier = Modifier.weight(1f),
        )
        SuggestedField(
            label = "Rubro",
            placeholder = "Bano",
            value = rubroValue,
            onValueChange = onRubroChange,
            isSuggested = !rubroLocked && suggestedRubro != null && rubroValue == suggestedRubro,
            isLocked = rubroLocked,
            onAccept = onRubroAccept,
            onManual = onRubroManual,
            modifier = Modifier.weight(1f),
        )
    }
    // The hint appears whenever either suggestion exists, even if that field is already locked.
    if (suggestedGroup != null || suggestedRubro != null) {
        Text(
            text = "Toca el tick para dejar la sugerencia. Para escribirla a mano, mantene apretada la equis.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
