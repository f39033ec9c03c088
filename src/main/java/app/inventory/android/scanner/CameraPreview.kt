/*
 * Binds the back camera to the screen's lifecycle and shows it in a PreviewView embedded in
 * Compose, with a BarcodeAnalyzer fed frames on its own thread. The DisposableEffect owns the
 * whole setup. It creates the executor and registers a layout listener that keeps the analyzer's
 * viewport matched to the view size. It then fetches the camera provider asynchronously, binds
 * preview plus analysis, and hands the bound camera to the CameraController. onDispose undoes
 * these steps. Taps go to the controller first and then to the caller.
 */
package app.inventory.android.scanner

import android.util.Log
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.util.concurrent.Executors

/**
 * La camara trasera en una PreviewView, enlazada al ciclo de vida de la pantalla, con el
 * [BarcodeAnalyzer] leyendo cada frame. Un toque enfoca en ese punto y se informa como [Offset].
 * Si la camara no abre, la vista queda vacia y la pantalla sigue andando.
 */
@Composable
fun CameraPreview(
    modifier: Modifier = Modifier,
    controller: CameraController,
    onBarcode: (String) -> Unit,
    onTapToFocus: (Offset) -> Unit = {},
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // The analyzer is built once per effect, so it reads the latest onBarcode through this state
    // instead of rebinding the camera when the callback changes.
    val onBarcodeActual by rememberUpdatedState(onBarcode)
    // The view is remembered so the same instance survives recomposition; it is also a key of the
    // effect below.
    val previewView = remember { PreviewView(context) }
    DisposableEffect(owner, previewView) {
        // Analysis runs off the main thread, and a single thread keeps frames in order.
        val executor = Executors.newSingleThreadExecutor()
        var provider: ProcessCameraProvider? = null
        var analyzer: BarcodeAnalyzer? = null
        // The analyzer is null until the provider is ready, hence the safe call. A size known
        // before then is applied at the explicit setViewport call below.
        val layout = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> analyzer?.setViewport(v.width, v.height) }
        previewView.addOnLayoutChangeListener(layout)
        // The outer runCatching covers requesting the provider. The inner one covers binding,
        // which runs later on the main executor. Both only log, leaving an empty preview.
        runCatching {
            val future = ProcessCameraProvider.getInstance(context)
            future.addListener({
                runCatching {
                    val p = future.get().also { provider = it }
                    val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
                    val a = BarcodeAnalyzer(
                        onBarcode = { code -> onBarcodeActual(code) },
                        onError = { Log.w(TAG, "fallo del detector", it) },
                        viewTransform = { previewView.outputTransform },
                    ).also { analyzer = it }
                    // The view may already be laid out, and then no layout change would fire, so
                    // the current size is pushed right away.
                    a.setViewport(previewView.width, previewView.height)
                    val analysis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                        .also { it.setAnalyzer(executor, a) }
                    // Any earlier use cases are unbound first so binding preview and analysis to
                    // this owner starts clean.
                    p.unbindAll()
                    controller.attach(p.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis), previewView)
                }.onFailure { Log.w(TAG, "la camara no abrio", it) }
            }, ContextCompat.getMainExecutor(context))
        }.onFailure { Log.w(TAG, "sin camara", it) }
        // Teardown runs in this order: stop viewport updates, detach the controller, unbind the
        // camera, then stop the analysis thread.
        onDispose {
            previewView.removeOnLayoutChangeListener(layout)
            controller.detach()
            runCatching { provider?.unbindAll() }
            executor.shutdown()
        }
    }
    AndroidView(
        factory = { previewView },
        modifier = modifier.pointerInput(controller) {
            // The pointer handler is keyed on controller, so it restarts with a new controller.
            detectTapGestures { point ->
                controller.focusAt(point.x, point.y)
                onTapToFocus(point)
            }
        },
    )
}

private const val TAG = "CameraPreview"
