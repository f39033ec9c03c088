package app.inventory.android.ui.theme

import androidx.compose.ui.unit.dp

/** Espaciados de la app. */
object Dimens {
    val Xs = 4.dp
    val Md = 12.dp
    val Xl = 24.dp
}
