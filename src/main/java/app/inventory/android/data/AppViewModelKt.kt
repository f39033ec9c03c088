package app.inventory.android.data

private const val REDISCOVER_MS = 45_000L // re-buscar en la red cada ~45 s

/**
 * Public, unlike its private neighbours, so other files can use it.
 */
const val ROLE_ADMIN = "admin"

private const val TAG = "InventoryApp"
