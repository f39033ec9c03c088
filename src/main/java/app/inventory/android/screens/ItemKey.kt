/*
 * Applies key to the item at index to give its list key; an index outside items throws.
 */
package app.inventory.android.screens

fun <T> itemKey(
    key: (T) -> Any,
    items: List<T>,
    index: Int
): Any = key(items[index])
