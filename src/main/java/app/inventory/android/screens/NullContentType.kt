package app.inventory.android.screens

// Every item gets the same (null) content type.
fun nullContentType(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
