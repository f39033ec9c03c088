package app.inventory.android.scanner

import android.media.AudioManager
import android.media.ToneGenerator

/** Beep corto de confirmación sobre el canal de música. */
class Beep {
    private var tone: ToneGenerator? = null

    fun play() {
        runCatching {
            // Created on first play and then reused. Any failure is swallowed, so that beep is
            // simply skipped.
            val gen = tone ?: ToneGenerator(AudioManager.STREAM_MUSIC, VOLUME).also { tone = it }
            gen.startTone(ToneGenerator.TONE_PROP_BEEP, DURATION_MS)
        }
    }

    fun release() {
        runCatching { tone?.release() }
        // After release, the next play builds a new generator.
        tone = null
    }

    private companion object {
        // Volumen del tono, en escala 0–100.
        const val VOLUME = 80
        const val DURATION_MS = 120
    }
}
