/*
 * Formats money in the es-AR currency style and parses typed price and stock text, returning null
 * for invalid input.
 */
package app.inventory.android.ui

import java.text.NumberFormat
import java.util.Locale

private val argentina: Locale = Locale("es", "AR")

fun formatMoney(value: Double): String {
    val fmt = NumberFormat.getCurrencyInstance(argentina)
    fmt.maximumFractionDigits = 2
    fmt.minimumFractionDigits = 2
    return fmt.format(value)
}

fun formatEditablePrice(value: Double): String {
    // Rounds to cents, and whole results drop their decimals, so 3.0 gives "3" and 12.499 gives
    // "12.5".
    val rounded = Math.round(value * 100) / 100.0
    if (rounded == Math.floor(rounded)) return rounded.toLong().toString()
    return rounded.toString()
}

fun parsePrice(text: String): Double? {
    // A comma is accepted as the decimal separator, so "1,5" becomes 1.5.
    val normalized = text.trim().replace(',', '.')
    val value = normalized.toDoubleOrNull() ?: return null
    if (value.isInfinite() || value.isNaN() || value < 0) return null
    return value
}

fun parseStock(text: String): Int? = text.trim().toIntOrNull()
