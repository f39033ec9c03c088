/*
 * Stores session fields and converts them to and from JSON through one shared Json configuration.
 */
package app.inventory.android.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Datos de la sesión, serializables a JSON.
 */
@Serializable
data class SesionCifrada(
    val token: String,
    val deviceId: String = "",
    val deviceName: String = "",
    val deviceKey: String = "",
    val userName: String = "",
    val userRole: String = "",
    val tenantSlug: String = "",
    val tenantName: String = "",
    val userEmail: String = "",
    val serverUrl: String = "",
) {
    /** Serializa a JSON, incluyendo los valores por defecto. */
    fun serializar(): String = JSON.encodeToString(serializer(), this)

    companion object {
        // encodeDefaults writes empty fields too, and ignoreUnknownKeys lets decoding skip extra
        // keys.
        private val JSON = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

        // Text without a token fails to decode, while other absent keys take their empty defaults.
        fun deserializar(texto: String): SesionCifrada = JSON.decodeFromString(serializer(), texto)
    }
}
