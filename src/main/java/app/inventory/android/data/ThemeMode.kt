/*
 * Three theme choices, each carrying a Spanish label for display.
 */
package app.inventory.android.data

enum class ThemeMode(val label: String) { SISTEMA("Como el sistema"), CLARO("Claro"), OSCURO("Oscuro") }
