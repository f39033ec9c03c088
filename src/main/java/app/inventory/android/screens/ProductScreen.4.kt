package app.inventory.android.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.inventory.android.ui.Eyebrow
import app.inventory.android.ui.theme.monoStyle

@Composable
private fun SavedCard(onDone: () -> Unit) {
  // Text inside uses onPrimaryContainer so it contrasts with the primaryContainer background.
  Card(
    modifier = Modifier.fillMaxWidth(),
    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
  ) {
    Column(Modifier.padding(16.dp)) {
      Eyebrow("Guardado", color = MaterialTheme.colorScheme.onPrimaryContainer)
      Text(
        "Producto cargado",
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onPrimaryContainer,
      )
      Text(
        "Ya está en tu planilla de la web.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onPrimaryContainer,
      )
      Spacer(Modifier.height(12.dp))
      Button(onClick = onDone) { Text("Listo") }
    }
  }
}

@Composable
private fun NameField(value: String, onChange: (String) -> Unit) {
  OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = { Text("¿Qué es? *") },
    singleLine = true,
    modifier = Modifier.fillMaxWidth(),
  )
}

@Composable
private fun BrandField(value: String, onChange: (String) -> Unit) {
  OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = { Text("Marca") },
    supportingText = { Text("Opcional") },
    singleLine = true,
    modifier = Modifier.fillMaxWidth(),
  )
}

/**
 * Price field: keeps only digits, '.' and ',' from each edit.
 * Disabled when [canEdit] is false. `fromCatalog` shows the "reference price"
 * hint instead of the optional one.
 */
@Composable
private fun PriceField(
  value: String,
  onChange: (String) -> Unit,
  canEdit: Boolean,
  fromCatalog: Boolean = false,
) {
  // Rebuilt only when onChange changes, so the field keeps the same callback across
  // recompositions. Each edit keeps digits, '.' and ',' and drops everything else, so "-12a,5"
  // becomes "12,5". Both separators survive and repeats are not collapsed, so "1.2.3" passes
  // unchanged.
  val sanitize = remember(onChange) {
    { raw: String ->
      onChange(raw.filter { it.isDigit() || it == '.' || it == ',' })
      // Gives the lambda a Unit result, matching the (String) -> Unit type that onValueChange
      // expects.
      Unit
    }
  }
  OutlinedTextField(
    value = value,
    onValueChange = sanitize,
    enabled = canEdit,
    label = { Text("Precio unitario ($)") },
    supportingText = {
      Text(
        when {
          // Checked before fromCatalog, so a disabled field shows the admin notice even for a
          // catalog price.
          !canEdit -> "Solo el admin carga precios"
          fromCatalog -> "Referencia del catalogo: ajustalo al real"
          else -> "Opcional"
        },
      )
    },
    singleLine = true,
    textStyle = monoStyle,
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    modifier = Modifier.fillMaxWidth(),
  )
}
