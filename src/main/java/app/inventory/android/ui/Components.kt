/*
 * Stateless Compose building blocks for the inventory screens: text helpers for EAN codes and
 * small-caps labels, canvas-drawn decorations and a paper-style panel. Each draws only from its
 * parameters and the imported theme styles and colors, so callers can place them in any order.
 * StripeDivider reuses BarcodeStripes with a fixed digit string, and DataRow pairs an Eyebrow
 * label with a value.
 */
package app.inventory.android.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.inventory.android.ui.theme.eyebrowStyle
import app.inventory.android.ui.theme.monoStyle
import app.inventory.android.ui.theme.PaperInk
import app.inventory.android.ui.theme.PaperLabel
import app.inventory.android.ui.theme.Signal

/**
 * Shows the EAN string exactly as given, in the monospaced theme style unless the caller passes
 * another style.
 */
@Composable
fun EanText(
    ean: String,
    modifier: Modifier = Modifier,
    style: TextStyle = monoStyle,
    color: Color = LocalContentColor.current,
) = Text(ean, modifier = modifier, style = style, color = color)

/**
 * Kotlin's uppercase() ignores the device locale, so a label looks the same on every locale.
 */
@Composable
fun Eyebrow(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
) = Text(text.uppercase(), modifier = modifier, style = eyebrowStyle, color = color)

/**
 * Vertical barcode stripes derived deterministically from the digits of an EAN string.
 * Decorative.
 */
@Composable
fun BarcodeStripes(
    ean: String,
    modifier: Modifier = Modifier,
    color: Color = LocalContentColor.current,
) {
    Canvas(modifier = modifier) {
        // Any character that is not a digit is dropped, so dashes and spaces in the EAN do not
        // change the stripes.
        val digits = ean.filter { it.isDigit() }
        // With no digits there is nothing to encode, and a zero-width canvas would give zero-width
        // bars.
        if (digits.isEmpty() || size.width <= 0f) return@Canvas
        // One quiet unit is width / (5 × digits + 2). For "2024" that is 4 × 5 + 2 = 22 units.
        val units = (digits.length * 5f) + 2f
        // Five units per digit is the widest that one bar plus its gap can be (3 + 2), so the
        // stripes never run past the width; the extra 2 units stay blank on the right. Digit 5
        // uses the full 5: bar 1 + 5 % 3 = 3, gap 1 + 7 % 2 = 2.
        val quiet = size.width / units
        var x = 0f
        digits.forEach { ch ->
            val d = ch.digitToInt()
            // Each bar is 1–3 units wide and each gap is 1–2 units. For "2024" the digits use 3+1,
            // 1+1, 3+1 and 2+1 units, which is 13 of the 22.
            val bar = quiet * (1f + d % 3f)
            // (d + 2) % 2 equals d % 2, so odd digits get a two-unit gap and even digits get a
            // one-unit gap.
            val space = quiet * (1f + (d + 2) % 2f)
            drawRect(color, topLeft = Offset(x, 0f), size = Size(bar, size.height))
            x += bar + space
        }
    }
}

/** Receipt-like panel that lays out its content in a padded, spaced column. */
@Composable
fun LabelSurface(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = PaperLabel,
        contentColor = PaperInk,
        shadowElevation = 8.dp,
        tonalElevation = 0.dp,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/**
 * Four corner brackets — the scanner viewfinder frame. [highlighted] thickens
 * them and adds an outline glow.
 */
@Composable
fun ViewfinderBrackets(
    modifier: Modifier = Modifier,
    color: Color = Signal,
    length: Dp = 46.dp,
    thickness: Dp = 6.dp,
    highlighted: Boolean = false,
) {
    Canvas(modifier = modifier) {
        val arm = length.toPx()
        val stroke = thickness.toPx() * (if (highlighted) 1.6f else 1f)
        // The shadow pass is 5 px wider than the bracket stroke, so a dark rim shows around each
        // arm.
        val shadow = stroke + 5f
        val w = size.width
        val h = size.height
        val dark = Color.Black.copy(alpha = 0.5f)

        // Each corner is two lines of length arm, centred on the canvas edges and meeting at the
        // corner point.
        fun corners(c: Color, s: Float, cap: StrokeCap) {
            // top-left
            drawLine(c, Offset(0f, arm), Offset(0f, 0f), s, cap)
            drawLine(c, Offset(0f, 0f), Offset(arm, 0f), s, cap)
            // top-right
            drawLine(c, Offset(w - arm, 0f), Offset(w, 0f), s, cap)
            drawLine(c, Offset(w, 0f), Offset(w, arm), s, cap)
            // bottom-right
            drawLine(c, Offset(w, h - arm), Offset(w, h), s, cap)
            drawLine(c, Offset(w - arm, h), Offset(w, h), s, cap)
            // bottom-left
            drawLine(c, Offset(0f, h - arm), Offset(0f, h), s, cap)
            drawLine(c, Offset(0f, h), Offset(arm, h), s, cap)
        }

        // The dark butt-capped pass is drawn first so that the round-capped coloured pass covers
        // its middle.
        corners(dark, shadow, StrokeCap.Butt)
        corners(color, stroke, StrokeCap.Round)

        if (highlighted) {
            // The glow's stroke is 2.5 times the bracket stroke and is centred on the canvas
            // outline. At the default 6 dp, a highlighted stroke is 9.6 dp, which makes the glow
            // 24 dp wide.
            drawRoundRect(
                color = color.copy(alpha = .35f),
                topLeft = Offset.Zero,
                size = Size(w, h),
                cornerRadius = CornerRadius(18.dp.toPx()),
                style = Stroke(width = stroke * 2.5f),
            )
        }
    }
}

/** Small focus ring drawn at a tap point. */
@Composable
fun FocusRing(center: Offset, modifier: Modifier = Modifier, color: Color = Signal, size: Dp = 42.dp) {
    // The canvas fills its parent so that center is read in the parent's coordinates, where the
    // tap happened.
    Canvas(modifier = modifier.fillMaxSize()) {
        drawCircle(
            color = color,
            radius = size.toPx(),
            center = center,
            style = Stroke(width = 2.dp.toPx()),
        )
        // little center notch
        drawCircle(color, radius = 3.dp.toPx(), center = center)
    }
}

/** A barcode-stripe rule. */
@Composable
fun StripeDivider(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.outline,
    height: Dp = 8.dp,
) = BarcodeStripes(
    ean = "2024",
    modifier = modifier
        .fillMaxWidth()
        .height(height),
    color = color,
)

/** Eyebrow label + value line. */
@Composable
fun DataRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    mono: Boolean = true,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted label takes all the free width, which pushes the value to the row's end.
        Eyebrow(label, modifier = Modifier.weight(1f))
        Text(
            value,
            style = if (mono) monoStyle else MaterialTheme.typography.bodyLarge,
            color = LocalContentColor.current,
        )
    }
}
