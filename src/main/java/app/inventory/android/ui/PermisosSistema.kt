package app.inventory.android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit

private const val PREFS = "inventario_permisos"
/**
 * These keys are already stored on devices. Changing the prefix forgets which permissions were
 * already requested.
 */
private const val PREFIJO = "pidido_"

private fun Context.prefs() = getSharedPreferences(PREFS, Context.MODE_PRIVATE)

/** Marca que ya se lanzó el diálogo del sistema para este permiso. */
fun marcarPermisoPedido(context: Context, permiso: String) {
    context.prefs().edit { putBoolean(PREFIJO + permiso, true) }
}

/** true si el diálogo del sistema para este permiso ya se lanzó antes al menos una vez. */
fun permisoYaPedido(context: Context, permiso: String): Boolean =
    context.prefs().getBoolean(PREFIJO + permiso, false)

/** true si el diálogo del sistema para [permiso] ya no puede volver a mostrarse (ya se
 *  lo pidió antes, no está concedido y no corresponde mostrar la explicación). */
fun Context.debeIrAAjustes(permiso: String, activity: Activity? = null): Boolean {
    if (ContextCompat.checkSelfPermission(this, permiso) == PackageManager.PERMISSION_GRANTED) return false
    // With no Activity, the explanation check is skipped and the result depends only on the stored
    // flag.
    val act = activity ?: this as? Activity
    // shouldShowRequestPermissionRationale es true mientras todavía se puede volver a
    // pedir; si es false y el permiso ya se pidió antes, el sistema no mostrará el diálogo.
    if (act != null && ActivityCompat.shouldShowRequestPermissionRationale(act, permiso)) return false
    // A permission that has never been requested returns false, so the first request always goes
    // through the system dialog.
    return permisoYaPedido(this, permiso)
}

/** Abre la pantalla de detalles de esta app en Ajustes para ir directo a sus permisos. */
fun abrirAjustesDePermisos(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", context.packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // If the screen cannot be opened, nothing happens and the caller gets no error.
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
    }
}
