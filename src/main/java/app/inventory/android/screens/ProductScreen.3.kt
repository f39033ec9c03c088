package app.inventory.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.inventory.android.data.CatalogItem
import app.inventory.android.data.Product
import app.inventory.android.ui.BarcodeStripes
import app.inventory.android.ui.DataRow
import app.inventory.android.ui.EanText
import app.inventory.android.ui.Eyebrow
import app.inventory.android.ui.LabelSurface
import app.inventory.android.ui.RemoteImage
import app.inventory.android.ui.formatMoney
import app.inventory.android.ui.theme.MonoStyle
import app.inventory.android.ui.theme.PaperInk
import app.inventory.android.ui.theme.PaperInkSoft

// Product label card: image, name and brand, price and stock (or the catalog's
// reference price), followed by the barcode.
@Composable
private fun ProductLabel(barcode: String, product: Product?, catalog: CatalogItem?) {
    // Name falls back from product to catalog to a fixed placeholder, so the title and the image
    // description are never null.
    val name = product?.name ?: catalog?.name ?: "Producto sin nombre"
    LabelSurface(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.Top) {
            RemoteImage(
                catalog?.imageUrl, name,
                Modifier
                    .size(108.dp)
                    .aspectRatio(1f)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(10.dp)),
            )
            Spacer(Modifier.width(14.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(name, color = PaperInk, style = MaterialTheme.typography.titleMedium)
                // A blank brand is treated like a missing one, so no empty eyebrow line is drawn.
                catalog?.brand?.takeIf { it.isNotBlank() }?.let {
                    Eyebrow(it, color = PaperInkSoft)
                }
            }
        }
        Spacer(Modifier.height(2.dp))
        // A loaded product always wins: its own price and stock hide the catalog reference price.
        // The catalog price shows only when there is no product. With neither, no price row is
        // drawn.
        if (product != null) {
            DataRow("Precio", formatMoney(product.price))
            DataRow("Stock", product.stock.toString())
        } else if (catalog?.price != null) {
            DataRow("Referencia", formatMoney(catalog.price))
            Text("Precio de góndola. Carga el real.", style = MaterialTheme.typography.labelSmall, color = PaperInkSoft)
        }
        Spacer(Modifier.height(4.dp))
        // The stripes and the digits below them render the same barcode string.
        BarcodeStripes(barcode, Modifier.fillMaxWidth().height(22.dp), color = PaperInk)
        EanText(barcode, style = MonoStyle, color = PaperInk)
    }
}
