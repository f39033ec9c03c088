/*
 * Keeps only ASCII letters and digits; for example "a-1 é" becomes "a1".
 */
package app.inventory.android.screens

/** Conserva solo alfanumericos. */
fun filtrarPin(valor: String): String {
    val sb = StringBuilder()
    for (c in valor) if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') sb.append(c)
    return sb.toString()
}
