package app.inventory.android.scanner

/** Recuadro en pixeles de vista. Con [right] < [left] o [bottom] < [top] esta vacio. */
data class FrameBox(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val centerX: Float get() = (left + right) / 2f
    val centerY: Float get() = (top + bottom) / 2f

    /** true si el punto cae dentro del recuadro, bordes incluidos. */
    fun contains(x: Float, y: Float): Boolean = x in left..right && y in top..bottom
}
