package app.inventory.android.data

import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.util.Locale

const val DEFAULT_SERVER_URL = "https://server.example"

private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "inventory_session")

/** Nombre por defecto del dispositivo = modelo del teléfono, capitalizado. */
fun defaultDeviceName(): String {
    val model = Build.MODEL?.trim().orEmpty()
    // Only the first character is upper-cased, using Locale.ROOT so the result doesn't depend on
    // device language.
    val cap = model.replaceFirstChar { it.toString().uppercase(Locale.ROOT) }
    // A missing or blank model falls back to the fixed name.
    return cap.ifBlank { "Dispositivo" }
}
