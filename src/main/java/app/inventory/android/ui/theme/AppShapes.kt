package app.inventory.android.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Forma de botones y chips. */
val AppShapes = RoundedCornerShape(12.dp)
