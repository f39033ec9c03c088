package app.inventory.android.data

/**
 * Preferencias del celular. Los valores por defecto son los de [SettingsStore]: tema del sistema,
 * letra normal, sonido encendido y pantalla que se apaga sola.
 */
data class AppSettings(
    val themeMode: ThemeMode = ThemeMode.SISTEMA,
    val fontSize: FontSize = FontSize.NORMAL,
    val soundEnabled: Boolean = true,
    val keepScreenOn: Boolean = false,
)
