package app.inventory.android.ui.theme

import androidx.compose.ui.unit.sp

/** Tamaños de texto de los formularios (no confundir con data.FontSize, la preferencia). */
object FontSize {
    val Body = 16.sp
    val Caption = 13.sp
}
