/*
 * Gives a composable outline shaped as the rectangle that bracketRect computes for the given size,
 * with rounded corners.
 */
package app.inventory.android.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** Forma redondeada (esquinas de 20dp) del recuadro que devuelve bracketRect. */
object BracketWindowShape : Shape {
    /**
     * The layout direction is ignored. The 20dp radius is converted to pixels with the current
     * density each time an outline is built.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Rounded(RoundRect(bracketRect(size), CornerRadius(with(density) { 20.dp.toPx() })))
}
