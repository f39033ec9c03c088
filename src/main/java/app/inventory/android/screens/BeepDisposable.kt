/*
 * Releases the wrapped Beep when a Compose DisposableEffect leaves composition.
 */
package app.inventory.android.screens

import androidx.compose.runtime.DisposableEffectResult
import app.inventory.android.scanner.Beep

private class BeepDisposable(private val beep: Beep) : DisposableEffectResult {
    override fun dispose() { beep.release() }
}
