/*
 * Composes the barcode scanning screen, which has three parts. The first is a camera preview with
 * overlays when the camera permission is held, or a permission notice when it is not. The second
 * is a bottom strip with the last code and a foldable action list, and the third is a dialog for
 * typing a code by hand. Camera reads arrive through CameraPreview's callback and pass a gate
 * built from scanEnabled, countMode and scannedCode. They then trigger the beep, vibration and
 * viewfinder flash before going either to scanCount or to onBarcode. Lifecycle events toggle
 * scanEnabled and refresh the permission state, and keyed LaunchedEffects clear the flash and
 * focus ring after fixed delays.
 */
package app.inventory.android.screens

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.inventory.android.data.AppViewModel
import app.inventory.android.scanner.BarcodeGeometry
import app.inventory.android.scanner.Beep
import app.inventory.android.scanner.CameraController
import app.inventory.android.scanner.CameraPreview
import app.inventory.android.ui.BarcodeStripes
import app.inventory.android.ui.Eyebrow
import app.inventory.android.ui.EanText
import app.inventory.android.ui.FlashCircle
import app.inventory.android.ui.FocusRing
import app.inventory.android.ui.ScannerHint
import app.inventory.android.ui.ScannerScrim
import app.inventory.android.ui.ScannerTopBar
import app.inventory.android.ui.SheetHandle
import app.inventory.android.ui.ViewfinderCorners
import app.inventory.android.ui.abrirAjustesDePermisos
import app.inventory.android.ui.debeIrAAjustes
import app.inventory.android.ui.marcarPermisoPedido
import app.inventory.android.ui.theme.InkBase
import app.inventory.android.ui.theme.monoStyle
import app.inventory.android.ui.theme.Signal
import app.inventory.android.ui.theme.Steel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Pantalla de escaneo: lee códigos de barras con la cámara, con modo conteo
 * y carga manual del código.
 */
@Composable
fun ScanScreen(
    vm: AppViewModel,
    onBarcode: (String) -> Unit,
    onManualConfirm: (String) -> Unit = {},
    onOpenCount: () -> Unit = {},
    onOpenReorder: () -> Unit = {},
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current
    // Null when the composition's context is not an Activity; it is handed as is to
    // debeIrAAjustes.
    val activity = context as? Activity

    // Seeded once from the current permission check; remember keeps it across recompositions, so a
    // later grant is seen only through the launcher result or the ON_RESUME check below.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // Starts false, so the entry effect below asks once; it becomes true only from the launcher
    // result after a denial, and ON_RESUME clears it once the permission shows up as granted.
    var blocked by remember { mutableStateOf(false) }
    // Gate for camera reads: false between ON_PAUSE and ON_RESUME, so codes delivered while the
    // screen is not in front are ignored.
    var scanEnabled by remember { mutableStateOf(true) }
    // Last accepted code, blank until the first read; the bottom strip checks it to choose between
    // the prompt and the stripes, and outside count mode it is also the duplicate check.
    var scannedCode by remember { mutableStateOf("") }
    var manualInputOpen by remember { mutableStateOf(false) }
    // Raw text of the manual field; cleared each time the dialog is opened from the Agregar código
    // button.
    var manualCode by remember { mutableStateOf("") }
    // Starts folded, so count mode, order creation and manual entry are reached only after tapping
    // the handle.
    var sheetOpen by remember { mutableStateOf(false) }
    // One controller instance shared by the preview and the torch button, kept across
    // recompositions.
    val cameraController = remember { CameraController() }
    // Last tap position for the focus ring; null means no ring is drawn.
    var focusPoint by remember { mutableStateOf<Offset?>(null) }
    val haptics = LocalHapticFeedback.current
    // transitorio: se activa en cada lectura para dibujar el destello del visor
    var highlight by remember { mutableStateOf(false) }
    // el destello se apaga solo a los 700 ms
    LaunchedEffect(highlight) {
        // Setting highlight to true while it is already true does not change the key, so the timer
        // is not restarted: reads at 0 ms and 300 ms still end the flash at 700 ms.
        if (highlight) {
            delay(700)
            highlight = false
        }
    }
    // Remembered so one player serves the whole screen; it is released by the dispose block below
    // when the screen leaves the composition.
    val beep = remember { Beep() }
    val settings by vm.settings.collectAsState()
    DisposableEffect(Unit) {
        onDispose { beep.release() }
    }
    // Current count session from the view model; null hides the summary line in the action list.
    val session by vm.count.collectAsState()
    // Screen-local flag, lost when the screen leaves the composition; only the Tomar inventario /
    // Terminar conteo button changes it.
    var countMode by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // al entrar en modo conteo sin una sesión abierta, se inicia una
    LaunchedEffect(countMode) {
        // The session is read when the effect starts, and the effect is keyed only on countMode. A
        // session that closes while count mode stays on does not start a new one.
        if (countMode && session?.status != "open") {
            vm.startCount()
        }
    }

    // el foco vuelve solo a los ~1,4 s
    LaunchedEffect(focusPoint) {
        // A tap at a different point changes the key and cancels the pending delay, so the ring
        // stays 1400 ms after the latest tap: taps at 0 ms and 1000 ms clear it at 2400 ms.
        if (focusPoint != null) {
            delay(1400)
            focusPoint = null
        }
    }

    // permiso de cámara: al entrar se pide si no está concedido ni bloqueado; tras un
    // rechazo definitivo se ofrece el botón a Ajustes
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        granted = it
        // Only a denial is checked with debeIrAAjustes; its answer decides whether the notice
        // shows the settings button or the retry button.
        if (!it) blocked = context.debeIrAAjustes(Manifest.permission.CAMERA, activity)
    }
    LaunchedEffect(Unit) {
        // Runs when the screen enters the composition; marcarPermisoPedido is called before the
        // request is launched.
        if (!granted && !blocked) {
            marcarPermisoPedido(context, Manifest.permission.CAMERA)
            launcher.launch(Manifest.permission.CAMERA)
        }
    }

    // pausar la lectura mientras la pantalla no está en primer plano
    DisposableEffect(lifecycle) {
        // Both branches only write state, so the composition reacts on its next pass.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    scanEnabled = true
                    // desde ajustes vuelve concedido sin nueva llamada: se refresca
                    if (!granted &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // Clearing blocked here as well drops the settings notice at the same time
                        // as the preview appears.
                        granted = true
                        blocked = false
                    }
                }
                Lifecycle.Event.ON_PAUSE -> scanEnabled = false
                else -> Unit
            }
        }
        // Registered on this owner's lifecycle and removed in onDispose; because the effect is
        // keyed on the owner, a new owner gets a fresh observer.
        lifecycle.lifecycle.addObserver(observer)
        onDispose { lifecycle.lifecycle.removeObserver(observer) }
    }

    // Children stack in order: preview and overlays or the permission notice first, then the
    // bottom strip, then the dialog on top.
    Box(Modifier.fillMaxSize()) {
        if (granted) {
            // Reads go through only while scanning is enabled. Outside count mode only a code that
            // differs from the last one kept goes through, so a barcode held in front of the camera
            // fires once; in count mode every read the analyser reports adds one unit.
            CameraPreview(
                modifier = Modifier.fillMaxSize(),
                controller = cameraController,
                onBarcode = { code ->
                    if (scanEnabled && (countMode || code != scannedCode)) {
                        // Written before the side effects, so outside count mode the next report
                        // of the same code fails the gate; in count mode it only feeds the bottom
                        // strip.
                        scannedCode = code
                        // sonido según ajustes y vibración en cada lectura nueva
                        if (settings.soundEnabled) beep.play()
                        // Unlike the beep, vibration is not tied to a setting.
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        // destello corto del visor: encendido ~700 ms
                        highlight = true
                        // Exactly one of the two paths runs per accepted read.
                        if (countMode) {
                            // toma de inventario: cada lectura suma una unidad
                            scope.launch { scanCount(vm, code, context) }
                        } else {
                            // The callback runs from a coroutine in the screen's scope rather than
                            // directly inside the preview's callback.
                            scope.launch { onBarcode(code) }
                        }
                    }
                },
                onTapToFocus = { focusPoint = it },
            )
            // Drawn after the preview so it covers it, and before the bars and viewfinder so those
            // stay above it.
            ScannerScrim(modifier = Modifier.fillMaxSize())
            // The subtitle is null outside count mode.
            ScannerTopBar(
                title = "Escanear código",
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 10.dp),
                subtitle = if (countMode) "Contando: cada lectura suma una unidad" else null,
            )
            // All three text parts switch together with countMode.
            ScannerHint(
                antes = if (countMode) "Contando" else "Apunta al código de barras",
                codigo = if (countMode) "SUMA 1" else "EAN-13",
                despues = if (countMode) "por lectura" else "y se carga solo",
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(start = 20.dp, top = 104.dp, end = 20.dp),
            )
            // visor centrado en pantalla
            Box(
                Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(BarcodeGeometry.BRACKET_WIDTH_FRACTION)
                    .aspectRatio(BarcodeGeometry.BRACKET_ASPECT)
            ) {
                // Shows the Signal colour while highlight is true, that is during the flash window
                // after each accepted read.
                ViewfinderCorners(
                    modifier = Modifier.fillMaxSize(),
                    color = Color.White,
                    highlighted = highlight,
                    highlightColor = Signal,
                )
                // The torch button appears only when the controller reports a flash, and its look
                // follows torchOn on each composition.
                if (cameraController.hasFlash) {
                    FlashCircle(
                        onClick = { cameraController.toggleTorch() },
                        flashOn = cameraController.torchOn,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .offset(y = 58.dp),
                    )
                }
            }
            // Composed last in the preview branch, so the ring is drawn above the viewfinder.
            focusPoint?.let { FocusRing(it) }
        } else {
            // sin permiso: aviso centrado con la acción para concederlo
            Column(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Eyebrow(text = "Permiso necesario")
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "La app necesita la camara para leer los codigos de barras.",
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(18.dp))
                // Only when debeIrAAjustes answered true after a denial is the settings route
                // offered instead of a new request.
                if (blocked) {
                    Text(
                        text = "El permiso quedo bloqueado. Hay que habilitarlo en " +
                            "Ajustes del sistema > Apps > Inventario > Permisos.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(18.dp))
                    // On return from settings, the ON_RESUME check above turns granted on without
                    // a new request.
                    Button(onClick = { abrirAjustesDePermisos(context) }) {
                        Text("Abrir ajustes")
                    }
                } else {
                    // volver a pedir el permiso
                    Button(onClick = { launcher.launch(Manifest.permission.CAMERA) }) {
                        Text("Permitir camara")
                    }
                }
            }
        }

        // franja inferior: código detectado, acciones y alta manual
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .background(InkBase.copy(alpha = 0.96f)),
        ) {
            // asa: la lista de acciones es plegable
            SheetHandle(
                expanded = sheetOpen,
                onClick = { sheetOpen = !sheetOpen },
            )
        // The strip is composed whether or not the permission is granted.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Blank means no code has been accepted on this screen yet.
            if (scannedCode.isBlank()) {
                Eyebrow(text = "Apunta al código", color = Steel)
                Text(
                    text = "Queda quieto un segundo y se carga solo.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.White.copy(alpha = 0.72f),
                )
            } else {
                BarcodeStripes(
                    ean = scannedCode,
                    modifier = Modifier.fillMaxWidth().height(20.dp),
                    color = Signal,
                )
                EanText(
                    ean = scannedCode,
                    style = monoStyle,
                    color = Color.White,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // Only the action list folds; the code row above stays visible.
        AnimatedVisibility(
            visible = sheetOpen,
            enter = expandVertically(tween(260)) + fadeIn(tween(200)),
            exit = shrinkVertically(tween(220)) + fadeOut(tween(160)),
        ) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // dos botones de igual ancho (weight 1f)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Turning count mode off calls onOpenCount; turning it on lets the countMode
                // effect start a session when none is open.
                OutlinedButton(
                    onClick = {
                        countMode = !countMode
                        if (!countMode) onOpenCount()
                    },
                    modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                ) {
                    AnimatedContent(
                        targetState = countMode,
                        contentAlignment = Alignment.Center,
                        label = "toma-de-inventario",
                        transitionSpec = {
                            fadeIn(tween(180)) + scaleIn(tween(180), initialScale = 0.82f) togetherWith
                                fadeOut(tween(120)) + scaleOut(tween(120), targetScale = 0.82f)
                        },
                    ) { mode ->
                        Text(if (mode) "Terminar conteo" else "Tomar inventario")
                    }
                }
                OutlinedButton(
                    onClick = onOpenReorder,
                    modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                ) { Text("Crear orden") }
            }
            // resumen del conteo en curso
            if (countMode && session != null) {
                // session is a delegated property, so the null check above does not smart-cast it
                // and !! is used; both reads happen in the same composition pass.
                val counted = session!!.totals
                Text(
                    "Contados ${counted.counted} en ${counted.items} productos." +
                        " Terminar el conteo y ver las diferencias.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = Signal,
                )
            }
            // Clearing the field here makes every dialog open empty.
            OutlinedButton(
                onClick = {
                    manualCode = ""
                    manualInputOpen = true
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
            ) { Text("Agregar código") }
        }
        }
            Spacer(Modifier.height(18.dp))
        }

        if (manualInputOpen) {
            // Derived on every recomposition; since the field already keeps only digits, codigo
            // normally equals manualCode.
            val codigo = manualCode.filter(Char::isDigit)
            // A length of 8 to 14 digits inclusive enables Buscar: 13 digits passes, 7 or 15 do
            // not, and an empty field (0) stays disabled.
            val valido = codigo.length in 8..14
            // Confirming closes the dialog first, then hands the digits-only code to
            // onManualConfirm; dismissing or Cancelar only close it, and the text is cleared when
            // the button reopens the dialog.
            AlertDialog(
                onDismissRequest = { manualInputOpen = false },
                title = { Text("Código de barras") },
                text = {
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            "Escribi el codigo de barras del producto.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(12.dp))
                        // Non-digits are dropped on every edit, so pasting 779-123 leaves 779123.
                        OutlinedTextField(
                            value = manualCode,
                            onValueChange = { manualCode = it.filter(Char::isDigit) },
                            label = { Text("Código") },
                            singleLine = true,
                            textStyle = monoStyle,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            manualInputOpen = false
                            onManualConfirm(codigo)
                        },
                        enabled = valido,
                    ) { Text("Buscar") }
                },
                dismissButton = {
                    TextButton(onClick = { manualInputOpen = false }) { Text("Cancelar") }
                },
            )
        }
    }
}
