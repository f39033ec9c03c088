package app.inventory.android.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.inventory.android.data.CatalogItem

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
