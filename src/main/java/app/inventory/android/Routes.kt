package app.inventory.android

import android.net.Uri

/** Las rutas de la navegacion. */
object Routes {
    const val SCAN = "scan"
    const val SEARCH = "search"
    const val SETTINGS = "settings"
    const val COUNT = "count"
    const val REORDER = "reorder"
    const val PRODUCT = "product/{barcode}?manual={manual}"
    const val PERMISSIONS = "permissions/{userId}"

    /** La pantalla del producto de [barcode]; [manual] si el codigo se tipeo a mano. */
    fun product(barcode: String, manual: Boolean = false): String = "product/${Uri.encode(barcode)}?manual=$manual"

    /** Los permisos del operador [userId]. */
    fun permissions(userId: String): String = "permissions/${Uri.encode(userId)}"
}
