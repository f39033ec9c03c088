package app.inventory.android.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** Perfil de la sacudida: tres medias ondas con amplitud que decae; 0 fuera de (0, 1). Pura. */
fun sacudidaError(progreso: Float, amplitud: Float = 18f): Float =
    if (progreso <= 0f || progreso >= 1f) 0f
    else sin(PI.toFloat() * progreso * 3f) * (1f - progreso) * amplitud

@Composable
fun rememberSacudida(): Sacudida {
    val p = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Keyed on p and scope so recompositions reuse one Sacudida; progress is exposed as a lambda
    // and read only when called.
    return remember(p, scope) {
        Sacudida(
            { p.value },
            {
                // Reinicia el progreso y lo lleva a 1 en 420 ms
                scope.launch {
                    // Snapping to 0 first makes a repeated trigger restart the shake rather than
                    // resume mid-way.
                    p.snapTo(0f)
                    p.animateTo(1f, tween(420, easing = LinearEasing))
                }
            },
        )
    }
}

/** Sacudida horizontal de un campo: [progreso] va de 0 a 1 mientras dura; [disparar] la empieza. */
class Sacudida(private val progreso: () -> Float, private val arrancar: () -> Unit) {
    /** El desplazamiento de ahora, para `Modifier.offset { }`. */
    fun offset(): IntOffset = IntOffset(sacudidaError(progreso()).roundToInt(), 0)

    /** Empieza (o reinicia) la sacudida. */
    fun disparar() = arrancar()
}
