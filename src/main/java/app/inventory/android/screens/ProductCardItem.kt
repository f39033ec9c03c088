package app.inventory.android.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.inventory.android.data.Product

@Composable
fun LazyItemScope.ProductCardItem(
    index: Int,
    items: List<Product>,
    onOpenBarcode: (Product) -> Unit
) {
    val product = items[index]
    // Keyed on both product and callback so the same click lambda survives recomposition, and is
    // rebuilt only when either one changes.
    val onClick = remember(product, onOpenBarcode) {
        productCardClick(onOpenBarcode, product)
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick
    ) {
        productCardContent(product)
    }
}
