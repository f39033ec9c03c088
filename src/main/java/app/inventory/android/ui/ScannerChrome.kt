/*
 * Draws the camera scanning overlay in Compose. It covers a darkened veil with a clear hole and
 * darker edge bands, four corner brackets, a round flashlight toggle, a title block, a footer hint
 * that sets a code in a pill, and a sheet handle with a turning arrow. The functions share no
 * state: callers pass in flags such as flashOn and expanded along with click callbacks.
 * ScannerScrim gets its hole from bracketRect using the canvas size, so the corners only line up
 * with the hole if the caller places them over that same rectangle.
 */
package app.inventory.android.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.inventory.android.ui.theme.Signal

/**
 * Pantalla del escaneo: el velo sobre la cámara con el agujero del recuadro,
 * las esquinas del visor, la linterna, el título, el aviso del pie y el asa
 * de la hoja.
 */

/**
 * Oscurece el fondo dejando vacío el rectángulo de [bracketRect]. Además, un
 * degradado desde cada borde de la pantalla oscurece más los márgenes.
 */
@Composable
fun ScannerScrim(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFF0D1417),
    alpha: Float = 0.66f,
) {
    Canvas(modifier.fillMaxSize()) {
        // The hole is worked out again from the canvas size on every draw, so it follows resizes
        // and rotation without any stored state.
        val recuadro = bracketRect(size)

        val velo =
            Path().apply {
                // With EvenOdd, points inside both rectangles are covered twice and count as
                // outside. Only the frame between the screen edge and recuadro is filled, and the
                // inside of recuadro stays see-through.
                fillType = PathFillType.EvenOdd
                addRect(Rect(Offset.Zero, size))
                addRect(recuadro)
            }
        drawPath(velo, color.copy(alpha = alpha))

        // Degradados desde cada borde, con un grosor proporcional al lado
        // menor de la pantalla.
        val nieblaHasta = size.minDimension * 0.26f
        // The edge alpha is 0.66 × 0.85 ≈ 0.56. It is drawn over the veil, so the screen edges end
        // up darker than the veil alone.
        val opaco = color.copy(alpha = alpha * 0.85f)
        val claro = Color.Transparent
        // These bands are drawn after the veil and are not cut around recuadro. If the hole comes
        // within nieblaHasta of an edge, that part of the hole is tinted too. Where two bands
        // cross in the screen corners, the darkening adds up.
        drawRect(
            brush = Brush.verticalGradient(listOf(opaco, claro), 0f, nieblaHasta),
            size = Size(size.width, nieblaHasta),
        )
        // Here the gradient runs from transparent at height − nieblaHasta to opaque at the bottom
        // edge, the reverse of the top band.
        drawRect(
            brush = Brush.verticalGradient(listOf(claro, opaco), size.height - nieblaHasta, size.height),
            topLeft = Offset(0f, size.height - nieblaHasta),
            size = Size(size.width, nieblaHasta),
        )
        drawRect(
            brush = Brush.horizontalGradient(listOf(opaco, claro), 0f, nieblaHasta),
            size = Size(nieblaHasta, size.height),
        )
        // The right band mirrors the left one, going from transparent to opaque as it nears the
        // right edge.
        drawRect(
            brush = Brush.horizontalGradient(listOf(claro, opaco), size.width - nieblaHasta, size.width),
            topLeft = Offset(size.width - nieblaHasta, 0f),
            size = Size(nieblaHasta, size.height),
        )
    }
}

/**
 * Las cuatro esquinas del visor. [highlighted] las pinta con [highlightColor]
 * y más gruesas. El trazo tiene sombra para leerse sobre cualquier iluminación.
 */
@Composable
fun ViewfinderCorners(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    armLength: Dp = 32.dp,
    thickness: Dp = 2.5.dp,
    highlighted: Boolean = false,
    highlightColor: Color = Signal,
) {
    Canvas(modifier) {
        val arm = armLength.toPx()
        val w = size.width
        val h = size.height
        val cap = StrokeCap.Round
        val sombra = Color.Black.copy(alpha = 0.30f)
        val grosorSombra = thickness.toPx() + 3f

        // Draws one L at the corner (x, y). dx and dy are ±1 signs that point the arms inward. For
        // example, (w, 0, −1, 1) goes from (w, arm) up to (w, 0), then left to (w − arm, 0).
        fun esquina(
            x: Float,
            y: Float,
            dx: Int,
            dy: Int,
            c: Color,
            g: Float,
        ) {
            drawLine(c, Offset(x, y + dy * arm), Offset(x, y), g, cap)
            drawLine(c, Offset(x, y), Offset(x + dx * arm, y), g, cap)
        }
        // The shadow pass goes first so the colored pass lands on top of it. The shadow is 3 px
        // wider than the base thickness only. At a base of 5 px the shadow is 8 px, and a
        // highlighted stroke of 8.5 px hides it completely.
        esquina(0f, 0f, 1, 1, sombra, grosorSombra)
        esquina(w, 0f, -1, 1, sombra, grosorSombra)
        esquina(w, h, -1, -1, sombra, grosorSombra)
        esquina(0f, h, 1, -1, sombra, grosorSombra)

        val trazo = if (highlighted) highlightColor else color
        // Highlighting scales the thickness by 1.7, so the default 2.5 dp becomes 4.25 dp.
        val g = thickness.toPx() * if (highlighted) 1.7f else 1f
        esquina(0f, 0f, 1, 1, trazo, g)
        esquina(w, 0f, -1, 1, trazo, g)
        esquina(w, h, -1, -1, trazo, g)
        esquina(0f, h, 1, -1, trazo, g)

        if (highlighted) {
            // The highlight halo is a rounded ring around the whole canvas at 20% alpha, 2.2 times
            // the stroke width. At 4.25 dp that gives a ring about 9.35 dp wide.
            drawRoundRect(
                color = highlightColor.copy(alpha = 0.20f),
                topLeft = Offset.Zero,
                size = size,
                cornerRadius = CornerRadius(14.dp.toPx()),
                style = Stroke(width = g * 2.2f),
            )
        }
    }
}

/**
 * Linterna estilo burbuja. Fondo neutro translúcido; se enciende en COLOR
 * solo al activarse. [circleSize] fija el tamaño de toque.
 */
@Composable
fun FlashCircle(
    onClick: () -> Unit,
    flashOn: Boolean,
    modifier: Modifier = Modifier,
    circleSize: Dp = 54.dp,
) {
    val calor by animateFloatAsState(if (flashOn) 1f else 0f, tween(180), label = "flashFondo")
    // The background switches at once on flashOn; nothing here animates between the two colors.
    val fondo =
        if (flashOn) {
            Signal.copy(alpha = 0.94f)
        } else {
            Color.White.copy(alpha = 0.16f)
        }
    // The interaction source is remembered so it survives recomposition. Together with indication
    // = null, taps show no ripple on the circle.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier =
            modifier
                .size(circleSize)
                .clip(CircleShape)
                .background(fondo)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = if (flashOn) Icons.Filled.FlashOn else Icons.Filled.FlashOff,
            contentDescription = if (flashOn) "Apagar la linterna" else "Encender la linterna",
            modifier = Modifier.size(24.dp),
            tint = Color.White,
        )
    }
}

/**
 * El título del escáner sobre la cámara, con un subtítulo opcional debajo.
 */
@Composable
fun ScannerTopBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        Text(
            text = title,
            color = Color.White,
            fontSize = 21.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.3).sp,
            lineHeight = 26.sp,
        )
        // A null subtitle leaves out both the spacer and the text. An empty string still adds the
        // 2 dp spacer and an empty line.
        if (subtitle != null) {
            Spacer(Modifier.height(2.dp))
            Text(
                text = subtitle,
                color = Color.White.copy(alpha = 0.72f),
                fontSize = 15.sp,
                lineHeight = 20.sp,
            )
        }
    }
}

/**
 * El aviso del pie: «Alinea la [código] con el recuadro». El código va en una
 * capsula para que se lea de una mirada.
 */
@Composable
fun ScannerHint(
    modifier: Modifier = Modifier,
    antes: String,
    codigo: String? = null,
    despues: String = "",
    color: Color = Color.White.copy(alpha = 0.82f),
) {
    // FlowRow moves pieces onto a new line when the width runs out, so a long antes can push the
    // pill below it.
    FlowRow(
        modifier = modifier.padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.Center,
    ) {
        // antes is always shown, even when empty.
        Text(
            antes,
            color = color,
            fontSize = 16.sp,
            textAlign = TextAlign.End,
            lineHeight = 22.sp,
        )
        // Only null hides the pill. An empty codigo still draws an empty rounded capsule and its
        // spacer.
        if (codigo != null) {
            Spacer(Modifier.width(7.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.White.copy(alpha = 0.17f))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                Text(
                    codigo,
                    color = Color.White.copy(alpha = 0.95f),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp,
                )
            }
        }
        // despues is checked for emptiness, not null, because its default is "". The trailing
        // spacer appears only when there is text after the code.
        if (despues.isNotEmpty()) {
            Spacer(Modifier.width(7.dp))
            Text(
                despues,
                color = color,
                fontSize = 14.5.sp,
                textAlign = TextAlign.Start,
                lineHeight = 20.sp,
            )
        }
    }
}

/** El asa de la hoja: una barra y una flecha que gira con el estado. */
@Composable
fun SheetHandle(
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The arrow turns between 0° and 180° over 220 ms whenever expanded flips, with flechaHojaGiro
    // supplying the target.
    val giro by animateFloatAsState(flechaHojaGiro(expanded), tween(220), label = "handleGiro")
    val interaction = remember { MutableInteractionSource() }
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clickable(interactionSource = interaction, indication = null, onClick = onClick)
                .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(width = 38.dp, height = 4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color.White.copy(alpha = 0.26f)),
        )
        Spacer(Modifier.height(6.dp))
        Icon(
            imageVector = Icons.Filled.KeyboardArrowDown,
            contentDescription = if (expanded) "Cerrar" else "Abrir",
            modifier = Modifier.size(20.dp).rotate(giro),
            tint = Color.White.copy(alpha = 0.55f),
        )
    }
}

/** Giro de la flecha del asa: hacia abajo con la hoja abierta, hacia arriba cerrada. */
fun flechaHojaGiro(expanded: Boolean): Float = if (expanded) 0f else 180f
