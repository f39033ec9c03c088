package app.inventory.android.scanner

import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.view.PreviewView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.util.concurrent.TimeUnit

/**
 * Controles de cámara del escáner continuo: linterna y foco toque-para-enfocar.
 *
 * La cámara concreta se enlaza vía [attach]. Los métodos de control son
 * no-op si todavía no hay cámara enlazada.
 */
class CameraController {
    private var camera: Camera? = null
    private var previewView: PreviewView? = null

    /** Hardware con linterna (estado real de la cámara abierta). */
    var hasFlash by mutableStateOf(false)
        /**
         * Compose state, so the UI recomposes. Only attach and detach change it.
         */
        private set

    /** Linterna encendida (solo tiene sentido si [hasFlash]). */
    var torchOn by mutableStateOf(false)
        private set

    /** Enlaza la cámara abierta y su vista de previsualización. */
    internal fun attach(camera: Camera, previewView: PreviewView) {
        this.camera = camera
        this.previewView = previewView
        hasFlash = camera.cameraInfo.hasFlashUnit()
    }

    /** Desenlaza la cámara y vuelve el estado a cero. */
    internal fun detach() {
        // Apagar la linterna al salir: no dejar la lámpara encendida.
        runCatching { camera?.cameraControl?.enableTorch(false) }
        camera = null
        previewView = null
        hasFlash = false
        torchOn = false
    }

    /** Conmuta la linterna. */
    fun toggleTorch() {
        val next = !torchOn
        runCatching { camera?.cameraControl?.enableTorch(next) }
        // torchOn records the requested state even when no camera is attached or the call fails.
        torchOn = next
    }

    /**
     * Foco toque-para-enfocar: enfoca (y mide la exposición) en ese punto.
     * Coordenadas en píxeles de la vista; las convierte el
     * `MeteringPointFactory` de la PreviewView.
     */
    fun focusAt(x: Float, y: Float) {
        val cam = camera ?: return
        val view = previewView ?: return
        // If the point can't be created the tap is ignored.
        val point = runCatching { view.meteringPointFactory.createPoint(x, y) }.getOrNull() ?: return
        // After 4 s the focus and metering action is cancelled and the camera returns to its
        // automatic focus.
        val action = FocusMeteringAction.Builder(point)
            .setAutoCancelDuration(4, TimeUnit.SECONDS)
            .build()
        runCatching { cam.cameraControl.startFocusAndMetering(action) }
    }
}
