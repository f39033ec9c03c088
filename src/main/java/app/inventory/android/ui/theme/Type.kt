package app.inventory.android.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** La tipografia de la app: la de Material 3. */
val inventoryTypography = Typography()

/** Numeros y codigos: monoespaciada, para que las cifras se alineen. */
val monoStyle = TextStyle(
    fontFamily = FontFamily.Monospace,
    fontWeight = FontWeight.Medium,
    fontSize = 16.sp,
    letterSpacing = 0.5.sp,
)

/** Rotulo chico en mayusculas sobre un dato o una seccion. */
val eyebrowStyle = TextStyle(
    fontWeight = FontWeight.SemiBold,
    fontSize = 11.sp,
    letterSpacing = 1.5.sp,
)
