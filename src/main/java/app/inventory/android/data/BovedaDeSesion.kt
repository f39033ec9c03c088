package app.inventory.android.data

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Boveda de sesion.
 *
 * Guarda la sesion de forma CIFRADA con una clave AES-GCM que vive dentro del
 * Android Keystore. El resultado se guarda en SharedPreferences como
 * Base64 de [iv | cifrado].
 */
class BovedaDeSesion(context: Context) {

    private val prefs = context.getSharedPreferences("inventory_boveda", Context.MODE_PRIVATE)

    /** Clave AES-GCM dentro del Android Keystore (se crea una vez). */
    private fun clave(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getEntry(ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }

        val generador = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        generador.init(spec)
        return generador.generateKey()
    }

    /** Guarda la sesion cifrada. Devuelve false si falla. */
    fun guardar(sesion: SesionCifrada): Boolean {
        return runCatching {
            val cipher = Cipher.getInstance(ALGORITMO)
            // No IV is passed here; the cipher picks one, which is read back from cipher.iv below.
            cipher.init(Cipher.ENCRYPT_MODE, clave())
            val cifrado = cipher.doFinal(sesion.serializar().toByteArray(Charsets.UTF_8))
            // The IV goes first so leer can split it off at TAMANO_IV bytes.
            val blob = cipher.iv + cifrado // [iv(12) | cifrado(+tag)]
            // apply writes in the background, so true does not mean the data is on disk yet.
            prefs.edit().putString(DATO, Base64.encodeToString(blob, Base64.NO_WRAP)).apply()
            true
        }.getOrDefault(false)
    }

    /** Lee y descifra la sesion guardada. Null si no hay o si falla. */
    fun leer(): SesionCifrada? {
        return runCatching {
            val base64 = prefs.getString(DATO, null) ?: return null
            val blob = Base64.decode(base64, Base64.NO_WRAP)
            // Twelve bytes or fewer leaves no ciphertext or tag to decrypt, so nothing is read.
            if (blob.size <= TAMANO_IV) return null
            val iv = blob.copyOfRange(0, TAMANO_IV)
            val cifrado = blob.copyOfRange(TAMANO_IV, blob.size)

            val cipher = Cipher.getInstance(ALGORITMO)
            // A different key or an altered blob fails the tag check in doFinal, and getOrNull
            // turns that into null.
            cipher.init(Cipher.DECRYPT_MODE, clave(), GCMParameterSpec(TAMANO_TAG, iv))
            val texto = String(cipher.doFinal(cifrado), Charsets.UTF_8)
            SesionCifrada.deserializar(texto)
        }.getOrNull()
    }

    /** La boveda esta activada y hay una sesion guardada. */
    fun haySesion(): Boolean = prefs.getBoolean(ACTIVA, false) && prefs.contains(DATO)

    /** La funcion esta activada. */
    fun estaActivada(): Boolean = prefs.getBoolean(ACTIVA, false)

    /** Marca la boveda como activada. */
    fun activar() {
        prefs.edit().putBoolean(ACTIVA, true).apply()
    }

    /** Apaga la funcion y borra la sesion guardada. */
    fun desactivar() {
        prefs.edit().remove(DATO).remove(ACTIVA).apply()
    }

    /** Borra la sesion guardada. */
    fun borrar() {
        // Keeps ACTIVA, so estaActivada stays true while haySesion turns false.
        prefs.edit().remove(DATO).apply()
    }

    private companion object {
        const val ALIAS = "inventario_boveda_v1"
        const val DATO = "sesion_cifrada"
        const val ACTIVA = "biometria_activada"
        const val ALGORITMO = "AES/GCM/NoPadding"
        const val TAMANO_IV = 12
        /**
         * In bits, not bytes.
         */
        const val TAMANO_TAG = 128
    }
}
