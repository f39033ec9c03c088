/*
 * Finds inventory servers on the local network by sending a UDP probe to port 8788 on the limited
 * broadcast address and on each interface's broadcast address, then collecting replies for about
 * 1.5 seconds. discover gets its destinations from broadcastTargets and hands each reply to parse,
 * which keeps only JSON with service "inventory" and a url. Send and receive failures are logged
 * rather than thrown, so a failure yields a partial or empty list.
 */
package app.inventory.android.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.NetworkInterface

/** Descubrimiento de servidores en la red local. */
object ServerDiscovery {
    private const val TAG = "ServerDiscovery"
    const val PORT = 8788
    private const val TIMEOUT_MS = 1500

    /** Envia un broadcast UDP y recopila respuestas durante TIMEOUT_MS. */
    suspend fun discover(): List<DiscoveredServer> = withContext(Dispatchers.IO) {
        // Keyed by url, so a server answering probes on several addresses is listed once, with its
        // last reply kept.
        val found = mutableMapOf<String, DiscoveredServer>()
        try {
            DatagramSocket().use { s ->
                s.broadcast = true
                s.soTimeout = TIMEOUT_MS
                val probe = "INVENTORY_DISCOVER".toByteArray()
                val targets = broadcastTargets()
                Log.i(TAG, "destinos: ${targets.joinToString { it.hostAddress }}")
                targets.forEach { address ->
                    try {
                        // Caught per address, so one failing interface does not stop probes to the
                        // rest.
                        s.send(DatagramPacket(probe, probe.size, address, PORT))
                    } catch (e: Throwable) {
                        Log.w(TAG, "no se pudo enviar a ${address.hostAddress}: ${e.message}")
                    }
                }

                val buffer = ByteArray(2048)
                val deadline = System.currentTimeMillis() + TIMEOUT_MS
                // The deadline is checked only before each receive, which itself waits up to
                // TIMEOUT_MS. A reply at 1400 ms therefore lets the next receive run until about
                // 2900 ms.
                while (System.currentTimeMillis() < deadline) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        s.receive(packet)
                    } catch (e: Throwable) {
                        Log.w(TAG, "espera terminada: ${e.message}")
                        break
                    }
                    // packet.length bounds the read, so leftovers from an earlier, longer reply in
                    // the reused buffer are ignored. Replies over 2048 bytes are cut off and then
                    // fail to parse.
                    val raw = String(packet.data, 0, packet.length)
                    Log.i(TAG, "respuesta de ${packet.address.hostAddress}")
                    parse(raw)?.let { found[it.url] = it }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "descubrimiento fallo", e)
        }
        Log.i(TAG, "servidores encontrados: ${found.size}")
        found.values.toList()
    }

    private fun parse(raw: String): DiscoveredServer? = runCatching {
        val obj = Json.parseToJsonElement(raw).jsonObject
        // The return null exits parse itself, because runCatching is inline.
        if (obj["service"]?.jsonPrimitive?.content != "inventory") return null
        // A missing or non-numeric port becomes 0.
        DiscoveredServer(
            name = obj["name"]?.jsonPrimitive?.content ?: "Servidor de inventario",
            url = obj["url"]?.jsonPrimitive?.content ?: return null,
            publicUrl = obj["publicUrl"]?.jsonPrimitive?.content ?: "",
            host = obj["host"]?.jsonPrimitive?.content ?: "",
            port = obj["port"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
        )
    }.getOrNull()

    /** Direcciones destino: limitado global + broadcast de cada interfaz. */
    private fun broadcastTargets(): List<InetAddress> {
        val targets = mutableListOf<InetAddress>()
        // Wrapped separately, so a failed lookup still leaves the interface addresses.
        runCatching { targets.add(InetAddress.getByName("255.255.255.255")) }
        runCatching {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val nic = interfaces.nextElement() ?: continue
                // IPv6 addresses have no broadcast address and are skipped.
                nic.interfaceAddresses.forEach { ia ->
                    ia.broadcast?.let { targets.add(it) }
                }
            }
        }
        // Interfaces can share a broadcast address, so duplicates are dropped.
        return targets.distinct()
    }
}
