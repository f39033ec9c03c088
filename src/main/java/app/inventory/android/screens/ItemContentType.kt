/*
 * Applies contentType to the item at index; an index outside items throws.
 */
package app.inventory.android.screens

fun <T> itemContentType(
    contentType: (T) -> Any?,
    items: List<T>,
    index: Int
): Any? = contentType(items[index])
