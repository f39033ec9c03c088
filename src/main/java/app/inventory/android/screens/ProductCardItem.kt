/*
 * Draws a tappable card for one inventory product in a lazy list, picked by index from the given
 * list. ProductRow reuses it for a single product by wrapping that product in a one-element list
 * at index 0, and turns the product callback into one that takes the barcode string. The tap
 * lambda comes from productCardClick and the card body from productCardContent, which shows the
 * name, an optional brand, the barcode, the price and the stock.
 */
package app.inventory.android.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.inventory.android.data.Product
import app.inventory.android.ui.DataRow
import app.inventory.android.ui.EanText
import app.inventory.android.ui.formatMoney

@Composable
fun LazyItemScope.ProductCardItem(
    index: Int,
    items: List<Product>,
    onOpenBarcode: (Product) -> Unit
) {
    val product = items[index]
    // Keyed on the product and the callback, so recompositions with equal inputs reuse one lambda
    // instead of building a new one each time.
    val onClick = remember(product, onOpenBarcode) {
        productCardClick(onOpenBarcode, product)
    }

    // No enabled flag is passed, so every product card accepts taps.
    Card(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick
    ) {
        productCardContent(product)
    }
}

/** Fila de un producto del inventario en la busqueda; el toque abre su codigo. */
@Composable
fun LazyItemScope.ProductRow(product: Product, onOpenBarcode: (String) -> Unit) =
    ProductCardItem(0, listOf(product)) { onOpenBarcode(it.barcode) }

/** El toque de la tarjeta: abre [product]. */
fun productCardClick(onOpenBarcode: (Product) -> Unit, product: Product): () -> Unit = { onOpenBarcode(product) }

/** Nombre, marca, codigo, precio y stock de un producto. */
@Composable
fun productCardContent(product: Product) {
    Column(Modifier.padding(14.dp)) {
        Text(product.name, style = MaterialTheme.typography.titleMedium)
        // Null or blank brands are skipped, so no empty text line is drawn.
        product.brand?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        EanText(product.barcode)
        DataRow("Precio", formatMoney(product.price))
        DataRow("Stock", product.stock.toString())
    }
}
