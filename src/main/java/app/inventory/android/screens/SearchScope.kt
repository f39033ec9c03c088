package app.inventory.android.screens

/**
 * label is display text; declaration order fixes ordinal and entries order.
 */
private enum class SearchScope(val label: String) {
    LOCAL("Mi inventario"),
    CATALOG("Catalogo"),
}
