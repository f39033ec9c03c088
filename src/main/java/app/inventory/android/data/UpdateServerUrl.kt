package app.inventory.android.data

internal suspend fun AppViewModel.updateServerUrl(url: String) {
    // Blanco -> servidor por defecto. Solo se limpia el slash final.
    val clean = url.trim().ifBlank { "https://servidor.example" }.trimEnd('/')
    store.saveServerUrl(clean)
    _serverUrl.value = clean
    _effectiveUrl.value = clean
    // Refrescar la ruta local de inmediato
    refreshLocalRoute()
    // Se descarta la instancia de la API para que se rehaga con la nueva URL
    synchronized(apiLock) { apiInstance = null }
}
