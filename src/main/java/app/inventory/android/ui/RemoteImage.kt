/*
 * Downloads and decodes an image from a URL on the IO dispatcher and shows it cropped to the
 * modifier's bounds. An empty Box with the same modifier stands in while loading, when there is no
 * URL, or when loading fails.
 */
package app.inventory.android.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Imagen bajada de [url]; sin url, o si no baja, queda el fondo de [modifier]. */
@Composable
fun RemoteImage(url: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    // The producer restarts when url changes. The remembered value is not reset, so the previous
    // bitmap stays until the new download finishes.
    val image by produceState<ImageBitmap?>(null, url) {
        value = url?.let {
            withContext(Dispatchers.IO) {
                // Any failure becomes null, whether a bad URL, a network error, or data
                // decodeStream cannot read.
                runCatching { URL(it).openStream().use { s -> BitmapFactory.decodeStream(s)?.asImageBitmap() } }.getOrNull()
            }
        }
    }
    val bitmap = image
    if (bitmap != null) {
        Image(bitmap, contentDescription, modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier)
    }
}
