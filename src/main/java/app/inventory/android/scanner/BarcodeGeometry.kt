package app.inventory.android.scanner

import kotlin.math.abs

/**
 * Geometría PURA (sin Android) del escáner de códigos. Acá vive la regla "el recuadro manda" para poder
 * probarla sin levantar ML Kit/cámara: [BarcodeAnalyzer] solo mapea las detecciones a coordenadas de
 * vista y delega acá la decisión ([bracket] + [pick]).
 *
 * Recuadro de ancho fijo [BRACKET_WIDTH_FRACTION] y alto según [BRACKET_ASPECT], CENTRADO.
 */
object BarcodeGeometry {

    /** Proporción ancho/alto del encuadre. */
    const val BRACKET_ASPECT = 1.55f

    /** Fracción del ancho de vista que ocupa el encuadre. */
    const val BRACKET_WIDTH_FRACTION = 0.76f

    /**
     * Recuadro de encuadre en píxeles de vista, centrado. Vacío si la vista aún no tiene tamaño.
     */
    fun bracket(viewWidth: Int, viewHeight: Int): FrameBox {
        // Empty box: right and bottom sit below left and top.
        if (viewWidth <= 0 || viewHeight <= 0) return FrameBox(0f, 0f, -1f, -1f)
        val w = viewWidth * BRACKET_WIDTH_FRACTION
        // Height follows width only. Example: a 1000x2000 view gives w 760, h ≈ 490.3, left 120,
        // top ≈ 754.8. A view shorter than h gives a negative top.
        val h = w / BRACKET_ASPECT
        val left = (viewWidth - w) / 2f
        val top = (viewHeight - h) / 2f
        return FrameBox(left, top, left + w, top + h)
    }

    /**
     * De los códigos DENTRO del recuadro, elige el más cercano al centro de la vista.
     * `null` si ninguno cae dentro o la vista aún no tiene tamaño.
     */
    fun pick(
        candidates: List<Pair<String, FrameBox>>,
        bracket: FrameBox,
        viewWidth: Int,
        viewHeight: Int,
    ): String? {
        if (viewWidth <= 0 || viewHeight <= 0) return null
        val cx = viewWidth / 2f
        val cy = viewHeight / 2f
        var best: String? = null
        var bestDist = Float.MAX_VALUE
        for ((value, box) in candidates) {
            // Only the code's center must be inside, not its whole box.
            if (!bracket.contains(box.centerX, box.centerY)) continue
            // Manhattan distance. On a tie the earlier candidate wins because the test is strict.
            val d = abs(box.centerX - cx) + abs(box.centerY - cy)
            if (d < bestDist) {
                bestDist = d
                best = value
            }
        }
        return best
    }
}
