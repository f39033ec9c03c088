/*
 * Declares the app's fixed ARGB palette as top-level constants: dark ink surfaces, paper tones for
 * numeric labels, orange quantity signals, amber warnings, a blue-grey accent and light-mode
 * surfaces.
 */
package app.inventory.android.ui.theme

import androidx.compose.ui.graphics.Color

// — Tinta (superficies oscuras) —
val InkBase = Color(0xFF0E1417)
val InkSurface = Color(0xFF151C21)
val InkElevated = Color(0xFF1E272D)
val InkOutline = Color(0xFF33424A)

// — Papel (etiquetas numéricas) —
val PaperLabel = Color(0xFFF4F1EA)
val PaperLabelEdge = Color(0xFFD8D2C4)
val PaperInk = Color(0xFF16130F)
val PaperInkSoft = Color(0xFF6B6357)

// — Señales "cantidad": naranja —
val Signal = Color(0xFFFF6B35)
/**
 * Soft and Deep act as a pair: each theme uses one as the container and the other as its content
 * colour.
 */
val SignalSoft = Color(0xFFFFE2D6)
val SignalDeep = Color(0xFF7A2B0C)

// — Señales "atención": ámbar —
val Warn = Color(0xFFF5A524)
val WarnSoft = Color(0xFFFFE6B8)
val WarnDeep = Color(0xFF5C3B00)

// — Acento frío: gris azulado —
val Steel = Color(0xFF8A9BA5)
val SteelDim = Color(0xFF5A6A73)

// — Claro —
val LightBg = Color(0xFFFBF9F5)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFEDE8DE)
val LightOnSurface = Color(0xFF1A1713)
val LightOnSurfaceVariant = Color(0xFF5E5648)
val LightOutline = Color(0xFFC7C0B2)
