package app.inventory.android.data

/** Servidor descubierto, con su URL local, su URL pública, host y puerto. */
data class DiscoveredServer(
    val name: String,
    val url: String,
    val publicUrl: String,
    val host: String,
    val port: Int,
)
