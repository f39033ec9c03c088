package app.inventory.android.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import app.inventory.android.scanner.BarcodeGeometry
import app.inventory.android.ui.theme.Signal

/** Rectángulo del recuadro de escaneo, en el mismo sistema de coordenadas del
 *  lienzo: 76 % del ancho, razón 1,55, centrado. */
fun bracketRect(size: Size): Rect {
    // The frame is 76% of the width, so a 1000 px wide canvas gives w = 760 and left = 120.
    val w = size.width * BarcodeGeometry.BRACKET_WIDTH_FRACTION
    // The height comes from the width alone: 760 / 1.55 ≈ 490.3.
    val h = w / BarcodeGeometry.BRACKET_ASPECT
    val left = (size.width - w) / 2f
    // The frame is centred vertically. If the canvas is shorter than h, top is negative and the
    // frame extends past both edges.
    val top = (size.height - h) / 2f
    return Rect(left, top, left + w, top + h)
}

/** Velo con el hueco del recuadro recortado (even-odd): se ve nítido donde
 *  se escanea y apagado alrededor. */
@Composable
fun FocusScrim(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    alpha: Float = 0.38f,
) {
    Canvas(modifier.fillMaxSize()) {
        val dim = Path().apply {
            // EvenOdd leaves the area covered by both rectangles unfilled, which cuts the frame
            // out of the veil.
            fillType = PathFillType.EvenOdd
            addRect(Rect(Offset.Zero, Size(size.width, size.height)))
            // This uses the same bracketRect as the frame, so the hole stays aligned with it for
            // any size.
            addRect(bracketRect(size))
        }
        drawPath(dim, color.copy(alpha = alpha))
    }
}

/** Haz de escaneo que barre el lienzo de arriba a abajo y vuelve, con una línea
 *  y un halo degradado alrededor. */
@Composable
fun ScanBeam(
    modifier: Modifier = Modifier,
    color: Color = Signal,
) {
    val transition = rememberInfiniteTransition(label = "scanBeam")
    // Reverse goes down in 1900 ms and back up in another 1900 ms, a 3800 ms round trip.
    val y by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1900, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "scanBeamProgress",
    )
    Canvas(modifier) {
        // The halo extends 90 px on each side of the line. At the ends of the sweep, half of it
        // falls outside the canvas height.
        val band = 90f
        val cy = size.height * y
        drawRect(
            brush = Brush.verticalGradient(
                listOf(Color.Transparent, color.copy(alpha = 0.12f), color.copy(alpha = 0.28f), Color.Transparent),
                startY = cy - band,
                endY = cy + band,
            ),
            topLeft = Offset(0f, cy - band),
            size = Size(size.width, band * 2f),
        )
        drawLine(color, Offset(0f, cy), Offset(size.width, cy), strokeWidth = 2.5f)
    }
}
