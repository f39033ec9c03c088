package app.inventory.android.scanner

import android.annotation.SuppressLint
import android.graphics.RectF
import android.util.Log

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.view.transform.CoordinateTransform
import androidx.camera.view.transform.ImageProxyTransformFactory
import androidx.camera.view.transform.OutputTransform

import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Analizador de imagen CONTINUO (ML Kit): todos los frames de CameraX pasan
 * por esta clase, que decide cuándo un código se considera leído.
 *
 * Una lectura válida exige estar estable ([STABLE_MS] viendo el MISMO
 * valor): se reinicia el contador si en el medio aparece otro valor. Recién
 * entonces dispara [onBarcode], con antirrebote de [DEBOUNCE_MS] para no
 * repetir el mismo código en pocos segundos.
 *
 * Solo cuentan como lectura las detecciones cuyo recuadro cae DENTRO del
 * recuadro de encuadre ([BarcodeGeometry.bracket]): así el usuario apunta con precisión.
 * [onError] recibe fallos del detector.
 *
 * [reset] vacía el estado (la misma instancia puede reutilizarse en una sesión nueva).
 */
class BarcodeAnalyzer(
    private val onBarcode: (String) -> Unit,
    private val onError: (Throwable) -> Unit = {},
    private val viewTransform: () -> OutputTransform? = { null },
) : ImageAnalysis.Analyzer {

    // Only these formats are reported; codes in any other symbology never reach onBarcodes.
    private val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
            Barcode.FORMAT_EAN_13,
            Barcode.FORMAT_EAN_8,
            Barcode.FORMAT_UPC_A,
            Barcode.FORMAT_UPC_E,
              Barcode.FORMAT_QR_CODE,
            Barcode.FORMAT_CODE_128,
           Barcode.FORMAT_CODE_39,
              Barcode.FORMAT_ITF,
           Barcode.FORMAT_DATA_MATRIX,
            )
            .build(),
    )
    private val transformFactory = ImageProxyTransformFactory().apply {
        // Makes the output transform include the rotation also passed to ML Kit, so the detected
        // boxes and the transform use the same coordinate space.
        setUsingRotationDegrees(true)
    }

    // pendingValue/pendingSince track the candidate being held steady; lastValue/lastAt remember
    // the last emitted code for the debounce.
    @Volatile private var pendingValue: String? = null
    @Volatile private var pendingSince: Long = 0L
    private var lastValue: String? = null
    private var lastAt: Long = 0L

    // Tamaño real de la vista de previsualización, en píxeles de vista;
    // 0 = desconocido (no precisamos).
    @Volatile private var viewWidth = 0
    @Volatile private var viewHeight = 0

    /** Tamaño de la vista de previsualización. Recuadro válido solo con ambos
     * mayores a 0. */
    fun setViewport(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        // Frames without a media image are still closed; CameraX delivers no new frame to the
        // analyzer until the current proxy is closed.
        val media = imageProxy.image ?: run {
            imageProxy.close()
            return
        }
        val image = InputImage.fromMediaImage(media, imageProxy.imageInfo.rotationDegrees)
        // The proxy is closed only on completion, after success or failure, because onBarcodes
        // still reads it to build the transform.
        scanner.process(image)
            .addOnSuccessListener { barcodes -> onBarcodes(barcodes, imageProxy) }
            .addOnFailureListener { onError(it) }
            .addOnCompleteListener { imageProxy.close() }
    }

    /**
     * El recuadro del escáner manda: leemos el más cercano al centro de la vista y SOLO si su
     * centro cae dentro del recuadro de encuadre.
     * Los códigos visibles se transforman imagen→vista ([boxesInView]).
     */
    private fun onBarcodes(barcodes: List<Barcode>, imageProxy: ImageProxy) {
        val candidates = boxesInView(barcodes, imageProxy)
        // With an unknown viewport (0 size) pick returns null, so nothing is read until
        // setViewport gets real sizes.
        val value = BarcodeGeometry.pick(candidates, BarcodeGeometry.bracket(viewWidth, viewHeight), viewWidth, viewHeight)
        if (value == null) {
            // Diagnóstico: leyó algo pero fuera del recuadro (geometría a ajustar).
            if (barcodes.isNotEmpty()) {
                Log.i(
                    TAG,
                    "detectadas ${barcodes.size} pero fuera del recuadro: " +
                        "${candidates.map { it.first }} en ${candidates.map { it.second }} " +
                        "recuadro=${BarcodeGeometry.bracket(viewWidth, viewHeight)} vista=${viewWidth}x$viewHeight",
                )
            }
            return // misma tolerancia que faltar un frame: NO se resetea
        }

        val now = System.currentTimeMillis()

        // A new value restarts the timer, so the first sighting never fires. Example: seen at 0 ms
        // and again at 900 ms, it fires at 900 ms because 900 >= 800.
        if (value != pendingValue) {
            pendingValue = value
            pendingSince = now
            return
        }
        if (now - pendingSince < STABLE_MS) return
        // A repeat inside the 2500 ms window keeps pendingValue and its old start time, so it
        // fires on the first frame after the window that still shows it.
        if (value == lastValue && now - lastAt <= DEBOUNCE_MS) return

        lastValue = value
        lastAt = now
        // Clearing the candidate means the next emission needs a fresh 800 ms of steady sightings.
        pendingValue = null
        onBarcode(value)
    }

    /**
     * Mapea los recuadros de los códigos del frame a píxeles de VISTA (alineación con lo que ve el
     * usuario). Devuelve SOLO pares (valor, recuadro) válidos; vacío ante la mínima duda, lo que
     * equivale a "ninguno dentro del recuadro" -> no se lee. Geometría pura en [BarcodeGeometry].
     */
    private fun boxesInView(barcodes: List<Barcode>, imageProxy: ImageProxy): List<Pair<String, FrameBox>> {
        // Without a view transform or an output transform every frame yields no candidates.
        val viewTransform = viewTransform() ?: return emptyList()
        val outTransform = runCatching { transformFactory.getOutputTransform(imageProxy) }
            .getOrNull() ?: return emptyList()
        val imageToView = CoordinateTransform(outTransform, viewTransform) // analysis → PreviewView
        return barcodes.mapNotNull { b ->
            val rect = b.boundingBox ?: return@mapNotNull null
            // Trimmed so padding doesn't change the value; blank values are dropped.
            val value = b.rawValue?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val src = RectF(rect.left.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.bottom.toFloat())
            // mapRect rewrites src in place, so the box built below is in view pixels; a failed
            // mapping drops this code.
            val mapped = runCatching { imageToView.mapRect(src) }.isSuccess
            if (!mapped) return@mapNotNull null
            value to FrameBox(src.left, src.top, src.right, src.bottom)
        }
    }

    /** Limpia el antirrebote y el estado de estabilidad (nueva sesión de escaneo). */
    fun reset() {
        pendingValue = null
        pendingSince = 0L
        lastValue = null
        lastAt = 0L
    }

    companion object {
        private const val TAG = "BarcodeAnalyzer"

        /** Un mismo código puede repetirse seguido a propósito; no más de uno cada 2,5 s. */
        private const val DEBOUNCE_MS = 2500L

        /** Estabilidad previa al disparo: el mismo valor durante al menos 0,8 s. */
        private const val STABLE_MS = 800L
    }
}
