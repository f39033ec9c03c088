/*
 * Exposes four app preferences as one reactive AppSettings stream and writes each preference
 * separately to a Preferences DataStore. Every setter edits the shared file, which makes the
 * settings flow emit a new, fully rebuilt AppSettings.
 */
package app.inventory.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Preferencias locales de la app:
 * tema, tamaño de fuente, sonidos y pantalla encendida. Persistencia en DataStore Preferences.
 */
class SettingsStore(private val context: Context) {

	/**
	 * Missing keys get defaults: SISTEMA theme, NORMAL font, sound on and screen-on off. A stored
	 * name that matches no enum entry, such as one for a renamed constant, falls back to the same
	 * default instead of failing.
	 */
	val settings: Flow<AppSettings> = context.settingsDataStore.data.map { p ->
		AppSettings(
			themeMode = p[Keys.themeMode]?.let { name ->
				ThemeMode.entries.firstOrNull { it.name == name } ?: ThemeMode.SISTEMA
			} ?: ThemeMode.SISTEMA,
			fontSize = p[Keys.fontSize]?.let { name ->
				FontSize.entries.firstOrNull { it.name == name } ?: FontSize.NORMAL
			} ?: FontSize.NORMAL,
			soundEnabled = p[Keys.soundEnabled] ?: true,
			keepScreenOn = p[Keys.keepScreenOn] ?: false,
		)
	}

	/**
	 * Stores the enum's name, so renaming a constant orphans values already saved.
	 */
	suspend fun setThemeMode(mode: ThemeMode) {
		context.settingsDataStore.edit { it[Keys.themeMode] = mode.name }
	}

	suspend fun setFontSize(size: FontSize) {
		context.settingsDataStore.edit { it[Keys.fontSize] = size.name }
	}

	suspend fun setSoundEnabled(enabled: Boolean) {
		context.settingsDataStore.edit { it[Keys.soundEnabled] = enabled }
	}

	suspend fun setKeepScreenOn(enabled: Boolean) {
		context.settingsDataStore.edit { it[Keys.keepScreenOn] = enabled }
	}

	/**
	 * These key strings identify values on disk, so changing one drops the user's saved setting.
	 */
	private object Keys {
		val themeMode = stringPreferencesKey("theme_mode")
		val fontSize = stringPreferencesKey("font_size")
		val soundEnabled = booleanPreferencesKey("sound_enabled")
		val keepScreenOn = booleanPreferencesKey("keep_screen_on")
	}
}

/**
 * The top-level delegate keeps a single DataStore per process for this file name, which DataStore
 * requires.
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "inventory_settings")
