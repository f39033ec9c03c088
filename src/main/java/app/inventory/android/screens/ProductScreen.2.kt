package app.inventory.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun LoadForm(
    name: String,
    onNameChange: (String) -> Unit,
    brand: String,
    onBrandChange: (String) -> Unit,
    price: String,
    onPriceChange: (String) -> Unit,
    canEdit: Boolean,
    showPriceError: Boolean = false,
    stock: String,
    onStockChange: (String) -> Unit,
    saving: Boolean,
    onSave: () -> Unit,
    saveLabel: String = "Guardar",
    onDiscard: (() -> Unit)? = null,
    discardLabel: String = "Descartar",
    category: String = "",
    onCategoryChange: (String) -> Unit = {},
    barcode: String = "",
    onBarcodeChange: (String) -> Unit = {},
    unit: String? = null,
    note: String? = null,
    isActive: Boolean = false,
    onSelectUnit: () -> Unit = {},
    isPrimary: Boolean = false,
    onAddImage: () -> Unit = {},
    onRemoveImage: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    NameField(name, onNameChange)
    BrandField(brand, onBrandChange)
    PriceField(price, onPriceChange, canEdit, showPriceError)
    StockStepper(stock, onStockChange)
    // Arguments go by position, and several neighbours share a type (the Strings, the Booleans,
    // the three () -> Unit callbacks). A reordering here still compiles but silently swaps values.
    GroupFields(
        category, onCategoryChange, barcode, onBarcodeChange,
        unit, note, isActive, onSelectUnit,
        isPrimary, onAddImage, onRemoveImage, onDismiss,
    )
    // Both buttons take weight(1f), so each gets half the row. A null onDiscard drops the row and
    // gives Save the full width.
    if (onDiscard != null) {
        // Guardar y descartar se reparten el ancho de la fila.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SaveButton(
                saving = saving, onSave = onSave, label = saveLabel,
                modifier = Modifier.weight(1f),
            )
            OutlinedButton(
                onClick = onDiscard,
                modifier = Modifier.weight(1f),
            ) {
                // Centred text with a fixed line height keeps a wrapped label tidy inside a
                // half-width button. Top alignment of the row keeps both buttons level when one
                // wraps.
                Text(
                    discardLabel, fontSize = FontSize.Body, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center, lineHeight = 20.sp,
                )
            }
        }
    } else {
        // Sin descartar: guardar a todo el ancho.
        SaveButton(saving = saving, onSave = onSave, label = saveLabel)
    }
}

@Composable private fun SaveButton(
    saving: Boolean,
    onSave: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    // The button is disabled while saving, so repeat taps cannot fire onSave again before the
    // spinner clears.
    Button(
        onClick = onSave,
        enabled = !saving,
        shape = AppShapes,
        modifier = modifier.fillMaxWidth().padding(top = Dimens.Xs),
        colors = ButtonDefaults.buttonColors(containerColor = Color.Black, contentColor = Color.White),
        contentPadding = PaddingValues(horizontal = Dimens.Xl, vertical = Dimens.Md),
    ) {
        if (saving) RedDotSpinner(size = 18.dp)
        else Text(label, fontSize = FontSize.Body, fontWeight = FontWeight.SemiBold)
    }
}

@Composable private fun DismissChip(label: String, icon: androidx.compose.ui.graphics.vector.ImageVector? = null, onClick: () -> Unit) {
    // Clip comes before background and clickable so the fill and ripple follow AppShapes. Padding
    // comes after clickable, so the whole chip is tappable.
    Row(
        modifier = Modifier.clip(AppShapes).background(MaterialTheme.colorScheme.surface).border(1.dp, MaterialTheme.colorScheme.outlineVariant, AppShapes).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is optional and decorative, so it has no content description.
        icon?.let { Icon(it, null, tint = MaterialTheme.colorScheme.onBackground, modifier = Modifier.size(15.dp)) }
        Text(label, fontSize = FontSize.Caption, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Medium)
    }
}
