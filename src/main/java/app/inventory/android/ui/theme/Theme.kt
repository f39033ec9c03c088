/*
 * Builds fixed light and dark Material 3 colour schemes from the palette constants, and
 * InventoryTheme picks one of them from darkTheme, which defaults to the system setting. The
 * warnContainer and onWarnContainer getters read the system setting directly. They therefore
 * follow the device mode even when a caller passes its own darkTheme value to InventoryTheme.
 */
package app.inventory.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * In light mode, primary and tertiary use the Soft colour as the container and the Deep colour as
 * the text on it.
 */
private val LightColors = lightColorScheme(
    primary = Signal,
    onPrimary = Color.White,
    primaryContainer = SignalSoft,
    onPrimaryContainer = SignalDeep,
    secondary = SteelDim,
    onSecondary = Color.White,
    secondaryContainer = LightSurfaceVariant,
    onSecondaryContainer = LightOnSurface,
    tertiary = Warn,
    onTertiary = Color(0xFF3B2700),
    tertiaryContainer = WarnSoft,
    onTertiaryContainer = WarnDeep,
    background = LightBg,
    onBackground = LightOnSurface,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceVariant,
    error = Color(0xFFB3261E),
    onError = Color.White,
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = LightOutline,
)

/**
 * Dark scheme inverts the Soft/Deep container roles. Primary and tertiary keep Signal and Warn in
 * both modes, and only primary's on-colour changes.
 */
private val DarkColors = darkColorScheme(
    primary = Signal,
    onPrimary = Color(0xFF3B0D00),
    primaryContainer = SignalDeep,
    onPrimaryContainer = SignalSoft,
    secondary = Steel,
    onSecondary = InkBase,
    secondaryContainer = InkElevated,
    onSecondaryContainer = Color(0xFFDCE3E6),
    tertiary = Warn,
    onTertiary = Color(0xFF3B2700),
    tertiaryContainer = WarnDeep,
    onTertiaryContainer = WarnSoft,
    background = InkBase,
    onBackground = Color(0xFFE6EAEA),
    surface = InkSurface,
    onSurface = Color(0xFFE6EAEA),
    surfaceVariant = InkElevated,
    onSurfaceVariant = Steel,
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = InkOutline,
)

/** Usa la paleta propia según el modo oscuro; `dynamicColor` no se aplica. */
@Composable
fun InventoryTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Both schemes are top-level vals built once, so changing darkTheme only swaps which object is
    // passed on recomposition.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = inventoryTypography,
        content = content,
    )
}

/** Contenedor de aviso según el modo del sistema. */
val warnContainer: Color
    /**
     * Matches tertiaryContainer of the two schemes, but it depends on the system setting, not on
     * InventoryTheme's darkTheme argument.
     */
    @Composable get() = if (isSystemInDarkTheme()) WarnDeep else WarnSoft

/**
 * The content colour paired with warnContainer: in dark mode this gives WarnSoft text on a
 * WarnDeep background, and the reverse in light mode.
 */
val onWarnContainer: Color
    @Composable get() = if (isSystemInDarkTheme()) WarnSoft else WarnDeep
