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

import app.inventory.android.data.CatalogItem
import app.inventory.android.ui.DataRow
import app.inventory.android.ui.EanText
import app.inventory.android.ui.formatMoney

@Composable
fun LazyItemScope.CatalogItemCard(
    index: Int,
    items: List<CatalogItem>,
    onOpenBarcode: (CatalogItem) -> Unit
) {
    val item = items[index]
    // Only items that carry an EAN can be opened.
    val isClickable = !item.ean.isNullOrBlank()
    val modifier = Modifier.fillMaxWidth()
    // Rebuilt only when the item or callback changes, so recomposition keeps the same lambda.
    val onClick = remember(item, onOpenBarcode) {
        catalogItemClick(item, onOpenBarcode)
    }

    // The card is disabled when ean is null or blank, so clicks are ignored even though onClick is
    // still supplied.
    Card(
        modifier = modifier,
        onClick = onClick,
        enabled = isClickable
    ) {
        catalogItemContent(item)
    }
}

/** Fila de un item del catalogo en la busqueda; el toque abre su EAN. */
@Composable
fun LazyItemScope.CatalogRow(item: CatalogItem, onOpenBarcode: (String) -> Unit) =
    CatalogItemCard(0, listOf(item)) { it.ean?.let(onOpenBarcode) }

/** El toque de la tarjeta: abre [item]. */
fun catalogItemClick(item: CatalogItem, onOpenBarcode: (CatalogItem) -> Unit): () -> Unit = { onOpenBarcode(item) }

/** Nombre, marca, EAN y precio de referencia de un item del catalogo. */
@Composable
fun catalogItemContent(item: CatalogItem) {
    Column(Modifier.padding(14.dp)) {
        Text(item.name, style = MaterialTheme.typography.titleMedium)
        item.brand?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        EanText(item.ean ?: "Sin codigo")
        item.price?.let { DataRow("Referencia", formatMoney(it)) }
    }
}
