/*
 * Two search scopes, each paired with a fixed Spanish label string.
 */
package app.inventory.android.screens

internal enum class SearchScope(val label: String) {
    LOCAL("Mi inventario"),
    CATALOG("Catalogo"),
}
