/*
 * Turns a scanned or typed barcode into an editable inventory product. The screen starts in
 * Loading, asks the model to resolve the code, and then fills a form from either the stored
 * product or a matching catalog item. The form's text lives in remembered states. An effect keyed
 * on the resolved state fills them, the user edits them, and save() validates and parses them
 * before passing them to model.saveProduct inside a coroutine. The status band, label card and
 * success card are derived on each composition from the resolved state and the saving and saved
 * flags. Private helpers draw the bands, the label, a permission-gated price field, grupo/rubro
 * fields with accept and long-press replace controls, and an alternative form layout with a stock
 * stepper.
 */
package app.inventory.android.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.inventory.android.R
import app.inventory.android.data.AppViewModel
import app.inventory.android.data.CatalogItem
import app.inventory.android.data.Product
import app.inventory.android.data.ProductState
import app.inventory.android.ui.BarcodeStripes
import app.inventory.android.ui.DataRow
import app.inventory.android.ui.EanText
import app.inventory.android.ui.Eyebrow
import app.inventory.android.ui.LabelSurface
import app.inventory.android.ui.RedDotSpinner
import app.inventory.android.ui.RemoteImage
import app.inventory.android.ui.ShimmerLoading
import app.inventory.android.ui.InventoryScaffold
import app.inventory.android.ui.formatEditablePrice
import app.inventory.android.ui.formatMoney
import app.inventory.android.ui.parsePrice
import app.inventory.android.ui.parseStock
import app.inventory.android.ui.theme.AppShapes
import app.inventory.android.ui.theme.Dimens
import app.inventory.android.ui.theme.FontSize
import app.inventory.android.ui.theme.PaperInk
import app.inventory.android.ui.theme.PaperInkSoft
import app.inventory.android.ui.theme.Signal
import app.inventory.android.ui.theme.monoStyle
import app.inventory.android.ui.theme.onWarnContainer
import app.inventory.android.ui.theme.warnContainer

import kotlinx.coroutines.launch

/**
 * Alta y edicion de un producto por su codigo: lo busca en el inventario y, si no esta, en el
 * catalogo. Un codigo tipeado a mano ([manualEntry]) se busca igual que uno escaneado.
 */
@Composable
fun ProductScreen(
    model: AppViewModel,
    barcode: String,
    manualEntry: Boolean = false,
    navigateBack: () -> Unit,
    navigateScanNext: () -> Unit,
) {
    // Keyed by barcode, so a new code resets the screen to Loading until the lookup effect below
    // stores the model's answer.
    var state by remember(barcode) { mutableStateOf<ProductState>(ProductState.Loading) }
    // Loading is the only state without a form.
    val resolved = state.takeIf { it != ProductState.Loading }
    // Only an Existing state carries a stored product. Every other state leaves this null, which
    // makes the screen treat the code as new.
    val existing = (state as? ProductState.Existing)?.product
    // The catalog match can come from either New or Existing. Loading and Error give null, so the
    // label card and suggestions stay hidden for them.
    val catalogItem = (state as? ProductState.New)?.catalog ?: (state as? ProductState.Existing)?.catalog
    val permissions by model.permissions.collectAsState()
    // Recomputed only when the collected permissions value changes. The check itself goes through
    // model.can rather than reading the collected value directly.
    val canEditPrice = remember(permissions) { model.can("edit_price") }
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()

    // These remembered states have no key, so they survive recompositions. They change only
    // through user edits or the fill effect below. Stock starts at "0", so saving a new product
    // without touching it sends a parsed zero rather than null.
    val name = remember { mutableStateOf("") }
    val brandText = remember { mutableStateOf("") }
    val rubroText = remember { mutableStateOf("") }
    val priceText = remember { mutableStateOf("") }
    val stockText = remember { mutableStateOf("0") }
    val grupoText = remember { mutableStateOf("") }
    // A locked flag makes SuggestedField show a plain confirmation tick instead of the accept and
    // replace controls. The flag is set by accepting a suggestion or by loading an existing
    // product.
    val grupoLocked = remember { mutableStateOf(false) }
    val rubroLocked = remember { mutableStateOf(false) }
    val isAgeRestricted = remember { mutableStateOf(false) }
    val includeBrand = remember { mutableStateOf(false) }
    
    // Inline error message shown in the form
    val error = remember { mutableStateOf<String?>(null) }
    // saving disables both save buttons while a save coroutine runs. saved shows SavedCard and is
    // never cleared on this screen.
    val saving = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }

    // Keep the free-text fields in sync when the resolved catalog item
    // arrives (or changes) after loading.
    LaunchedEffect(state) {
        // The effect restarts whenever state changes. It reads existing and catalogItem as
        // computed from that same state in the composition that launched it.
        val item = catalogItem
        // A product already in the inventory fills the form with its own data.
        if (existing != null) {
            // A stored product wins over the catalog even when Existing also carries a catalog
            // item. Its stock is shown as plain digits, which the stock field accepts.
            name.value = existing.name
            brandText.value = existing.brand ?: ""
            rubroText.value = existing.rubro ?: ""
            priceText.value = formatEditablePrice(existing.price)
            stockText.value = existing.stock.toString()
            grupoText.value = existing.grupo ?: ""
            // Locking both fields means the suggestion tick and cross never appear for a product
            // that is already stored.
            grupoLocked.value = true
            rubroLocked.value = true
        // Only fill the fields when the item belongs to this screen's barcode, so an item left
        // over from another scan never overwrites the form.
        } else if (item != null && item.ean == barcode) {
            // The locks stay false here. When the catalog has a grupo, for example "Limpieza", the
            // field then equals the suggestion and GroupFields offers the accept and replace
            // controls.
            name.value = item.name
            brandText.value = item.brand ?: ""
            rubroText.value = item.rubro ?: ""
            
            // Set price if available
            priceText.value = item.price?.let { formatEditablePrice(it) } ?: ""
            
            // Set grupo if available
            grupoText.value = item.grupo ?: ""
            
            // Set includeBrand based on brand existence
            includeBrand.value = !item.brand.isNullOrBlank()
        }
    }

    // Runs once per barcode: a typed code is looked up like a scanned one.
    LaunchedEffect(barcode) {
        // If barcode changes, this coroutine is cancelled and a new lookup starts. The result
        // replaces state, which in turn triggers the fill effect.
        state = model.resolveBarcode(barcode)
    }

    // Checks run in a fixed order: name, then price, then stock. The first failure writes its
    // message to error and returns before any coroutine is launched, so a rejected form never
    // reaches the model.
    fun save(withPrice: Boolean) {
        val cleanName = name.value.trim()
        if (cleanName.isBlank()) {
            error.value = "El producto necesita un nombre"
            return
        }

        // 1. Parse and validate Price
        val price = if (withPrice && priceText.value.isNotBlank()) 
                        parsePrice(priceText.value) 
                    else null

        // A non-blank price that parsePrice turns into null counts as invalid. A blank price is
        // simply absent, not an error.
        if (withPrice && priceText.value.isNotBlank() && price == null) {
            error.value = "El precio no es un numero valido"
            return
        }

        // 2. Parse and validate Stock
        val stock = if (stockText.value.isNotBlank()) parseStock(stockText.value) else null
        
        if (stockText.value.isNotBlank() && stock == null) {
            error.value = "El stock no es un numero valido"
            return
        }

        // The coroutine runs in the composition's scope, so leaving the screen cancels a save that
        // is still in flight.
        scope.launch {
            saving.value = true
            error.value = null

            // Optional texts are trimmed, and blank results become null. For example, "  " for
            // brand is sent as no brand rather than as spaces.
            val brand = brandText.value.trim().ifBlank { null }
            val grupo = grupoText.value.trim().ifBlank { null }
            val rubro = rubroText.value.trim().ifBlank { null }

            val result = model.saveProduct(
                barcode = barcode,
                name = cleanName,
                brand = brand,
                price = price,
                stock = stock,
                grupo = grupo,
                rubro = rubro
            )

            // Success and failure are handled separately. Success shows SavedCard, while a
            // failure's throwable is turned into a message by AppViewModel.describe and shown
            // inline.
            if (result.isSuccess) {
                saved.value = true
            }

            result.exceptionOrNull()?.let {
                error.value = AppViewModel.describe(it)
            }

            // This reset runs after either outcome, which re-enables the buttons, unless the
            // coroutine was cancelled first.
            saving.value = false
        }
    }

    // The scaffold supplies the modifier for its content slot, and this column adds scrolling and
    // padding on top of it.
    InventoryScaffold(
        title = stringResource(R.string.product_title),
        backLabel = stringResource(R.string.action_back),
        onBack = navigateBack,
    ) { modifier ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            
            // --- BARCODE HEADER ---
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        "CODIGO DE BARRAS",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline,
                        letterSpacing = 2.sp
                    )
                    // The raw barcode string is shown as passed in, before any lookup result is
                    // known.
                    Text(
                        barcode,
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }
            }

            // The label card is shown only when there is stored or catalog data. A code with no
            // match shows just the header and the form.
            if (existing != null || catalogItem != null) {
                ProductLabel(barcode, existing, catalogItem)
            }

            // --- STATUS BANNER ---
            if (resolved != null) {
                // "Already loaded" means the product is stored in the inventory; anything else
                // shows the not-found band, and a failed lookup also says why.
                if (existing != null) {
                    // Any non-null resolved state other than Existing shows NotFoundBand,
                    // including New with a catalog match and Error.
                    AlreadyLoadedBand()
                } else {
                    NotFoundBand()
                }
                (resolved as? ProductState.Error)?.let {
                    // For a failed lookup, the error's message appears under the not-found band,
                    // and the form is still offered.
                    Text(it.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }
            }

            if (saved.value) {
                // "Listo" on the success card moves on to the next scan. The form above stays
                // visible behind it.
                SavedCard(onDone = navigateScanNext)
            }

            // The form appears once the lookup has answered. Until then the shimmer stays.
            if (resolved == null) {
                // Skeleton Loading State
                ShimmerLoading(modifier = Modifier.height(200.dp))
            } else {
                // --- FORM ---
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    
                    OutlinedTextField(
                        value = name.value,
                        onValueChange = { name.value = it },
                        label = { Text(stringResource(R.string.product_name)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    // Error Display
                    if (error.value != null) {
                        // This is the single inline message slot for validation and save failures.
                        // Starting a save clears it.
                        Text(
                            error.value!!,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    OutlinedTextField(
                        value = brandText.value,
                        onValueChange = { brandText.value = it },
                        label = { Text(stringResource(R.string.product_brand)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    // The suggestions come from the catalog even for a stored product, but its
                    // locks hide the controls there. Choosing manual entry clears the text, so the
                    // value no longer equals the suggestion and the controls disappear.
                    GroupFields(
                        groupValue = grupoText.value,
                        onGroupChange = { grupoText.value = it },
                        rubroValue = rubroText.value,
                        onRubroChange = { rubroText.value = it },
                        suggestedGroup = catalogItem?.grupo,
                        suggestedRubro = catalogItem?.rubro,
                        groupLocked = grupoLocked.value,
                        onGroupAccept = { grupoLocked.value = true },
                        rubroLocked = rubroLocked.value,
                        onRubroAccept = { rubroLocked.value = true },
                        onGroupManual = { grupoText.value = "" },
                        onRubroManual = { rubroText.value = "" },
                    )

                    // --- NUMBERS ROW ---
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Price Field: only with edit_price, and it says so.
                        Column(Modifier.weight(1f)) {
                            // PriceField first strips everything except digits, '.' and ','. This
                            // handler then turns ',' into '.'; for example, "1,5a" is stored as
                            // "1.5". The catalog hint applies only to new products whose catalog
                            // item has a price.
                            PriceField(
                                value = priceText.value,
                                onChange = { priceText.value = it.replace(",", ".") },
                                canEdit = canEditPrice,
                                fromCatalog = existing == null && catalogItem?.price != null,
                            )
                        }

                        // Stock Field
                        OutlinedTextField(
                            value = stockText.value,
                            onValueChange = { 
                                if (it.all(Char::isDigit)) {
                                    // An edit is kept only if every character is a digit. "12a" is
                                    // dropped whole and the field keeps "12". An empty string
                                    // passes all(), so the field can be cleared.
                                    stockText.value = it
                                }
                            },
                            label = { Text(stringResource(R.string.scan_expected_stock)) },
                            modifier = Modifier.weight(1f),
                            suffix = { Text("u") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                    }

                    // --- AGE RESTRICTION SWITCH ---
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The checkbox toggles isAgeRestricted, which is local state of this
                        // screen.
                        Checkbox(
                            checked = isAgeRestricted.value,
                            onCheckedChange = { isAgeRestricted.value = it }
                        )
                        Spacer(Modifier.width(8.dp))
                        Column {
                            Text("Venta de alcohol/mayor de edad", fontWeight = FontWeight.SemiBold)
                            Text(
                                "Requerira verificacion de DNI en el POS",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.outline
                            )
                        }
                    }

                    Spacer(Modifier.height(8.dp))

                    // --- BUTTONS ---
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The main button saves with the typed price, subject to the price check
                        // in save().
                        Button(
                            onClick = { save(withPrice = true) },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            enabled = !saving.value,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            // While saving, a small spinner is placed before the label instead of
                            // replacing it.
                            if (saving.value) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    strokeWidth = 2.dp,
                                    color = Color.White
                                )
                                Spacer(Modifier.width(8.dp))
                            }
                            Text("GUARDAR", fontWeight = FontWeight.Bold)
                            Spacer(Modifier.width(8.dp))
                            Icon(Icons.Default.CheckCircle, contentDescription = null)
                        }

                        // The outlined button calls save(false), which skips price parsing
                        // entirely and sends a null price.
                        OutlinedButton(
                            onClick = { save(withPrice = false) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !saving.value
                        ) {
                            Text("SIN PRECIO")
                        }
                    }
                }
            }
        }
    }
}

/**
 * The warning-coloured band tells the user that this code already has stored data in the inventory
 * and that edits will overwrite it.
 */
@Composable
private fun AlreadyLoadedBand() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = warnContainer
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                tint = onWarnContainer
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    stringResource(R.string.product_already_loaded),
                    fontWeight = FontWeight.Bold,
                    color = onWarnContainer
                )
                Text(
                    "Ya tenes datos cargados para este producto. Podes editarlos y guardar los cambios.",
                    style = MaterialTheme.typography.bodySmall,
                    color = onWarnContainer.copy(alpha = 0.8f),
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}

/**
 * The neutral band invites the user to fill in the form for a code with no stored product.
 */
@Composable
private fun NotFoundBand() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    stringResource(R.string.product_not_found),
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "Este codigo no esta en la base. Completa los datos y guarda.",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}

/**
 * An alternative form layout built from the field helpers in this file. Its arguments to
 * PriceField and GroupFields are passed by position, so each value binds to the callee's parameter
 * in the same slot, whatever its name here.
 */
@Composable
private fun LoadForm(
    name: String,
    onNameChange: (String) -> Unit,
    brand: String,
    onBrandChange: (String) -> Unit,
    price: String,
    onPriceChange: (String) -> Unit,
    canEdit: Boolean,
    showPriceError: Boolean = false,
    stock: String,
    onStockChange: (String) -> Unit,
    saving: Boolean,
    onSave: () -> Unit,
    saveLabel: String = "Guardar",
    onDiscard: (() -> Unit)? = null,
    discardLabel: String = "Descartar",
    category: String = "",
    onCategoryChange: (String) -> Unit = {},
    barcode: String = "",
    onBarcodeChange: (String) -> Unit = {},
    unit: String? = null,
    note: String? = null,
    isActive: Boolean = false,
    onSelectUnit: () -> Unit = {},
    isPrimary: Boolean = false,
    onAddImage: () -> Unit = {},
    onRemoveImage: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    NameField(name, onNameChange)
    BrandField(brand, onBrandChange)
    // The fourth positional argument binds to PriceField's fromCatalog parameter, so
    // showPriceError switches that hint text.
    PriceField(price, onPriceChange, canEdit, showPriceError)
    StockStepper(stock, onStockChange)
    // Binding by position: category and barcode become the grupo and rubro texts, unit and note
    // become the suggestions, isActive and isPrimary become the locks, and the four callbacks fill
    // accept and manual in order.
    GroupFields(
        category, onCategoryChange, barcode, onBarcodeChange,
        unit, note, isActive, onSelectUnit,
        isPrimary, onAddImage, onRemoveImage, onDismiss,
    )
    // A discard action splits the row into two weighted halves. Without one, the save button alone
    // takes the full width.
    if (onDiscard != null) {
        // Guardar y descartar se reparten el ancho de la fila.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SaveButton(
                saving = saving, onSave = onSave, label = saveLabel,
                modifier = Modifier.weight(1f),
            )
            OutlinedButton(
                onClick = onDiscard,
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    discardLabel, fontSize = FontSize.Body, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center, lineHeight = 20.sp,
                )
            }
        }
    } else {
        // Sin descartar: guardar a todo el ancho.
        SaveButton(saving = saving, onSave = onSave, label = saveLabel)
    }
}

/**
 * A black button whose content is either the spinner or the label, never both. It is disabled
 * while saving.
 */
@Composable private fun SaveButton(
    saving: Boolean,
    onSave: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so a weight from the Row still applies before
    // fillMaxWidth fills the weighted share.
    Button(
        onClick = onSave,
        enabled = !saving,
        shape = AppShapes,
        modifier = modifier.fillMaxWidth().padding(top = Dimens.Xs),
        colors = ButtonDefaults.buttonColors(containerColor = Color.Black, contentColor = Color.White),
        contentPadding = PaddingValues(horizontal = Dimens.Xl, vertical = Dimens.Md),
    ) {
        if (saving) RedDotSpinner(size = 18.dp)
        else Text(label, fontSize = FontSize.Body, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A rounded, bordered chip with an optional icon. Clip comes before background so the fill follows
 * AppShapes, and clickable comes before padding so the padded area is tappable too.
 */
@Composable private fun DismissChip(label: String, icon: ImageVector? = null, onClick: () -> Unit) {
    Row(
        modifier = Modifier.clip(AppShapes).background(MaterialTheme.colorScheme.surface).border(1.dp, MaterialTheme.colorScheme.outlineVariant, AppShapes).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let { Icon(it, null, tint = MaterialTheme.colorScheme.onBackground, modifier = Modifier.size(15.dp)) }
        Text(label, fontSize = FontSize.Caption, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Medium)
    }
}

// Product label card: image, name and brand, price and stock (or the catalog's
// reference price), followed by the barcode.
@Composable
private fun ProductLabel(barcode: String, product: Product?, catalog: CatalogItem?) {
    // The stored product's name comes first, then the catalog name, then a fixed placeholder when
    // neither exists.
    val name = product?.name ?: catalog?.name ?: "Producto sin nombre"
    LabelSurface(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.Top) {
            // The image comes only from the catalog item. A stored product without a catalog match
            // passes a null URL.
            RemoteImage(
                catalog?.imageUrl, name,
                Modifier
                    .size(108.dp)
                    .aspectRatio(1f)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(10.dp)),
            )
            Spacer(Modifier.width(14.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(name, color = PaperInk, style = MaterialTheme.typography.titleMedium)
                // The brand line comes only from the catalog, and a blank brand is skipped.
                catalog?.brand?.takeIf { it.isNotBlank() }?.let {
                    Eyebrow(it, color = PaperInkSoft)
                }
            }
        }
        Spacer(Modifier.height(2.dp))
        // Stored price and stock take precedence. The catalog price is shown only as a reference
        // for products that are not stored, and nothing is shown if neither applies.
        if (product != null) {
            DataRow("Precio", formatMoney(product.price))
            DataRow("Stock", product.stock.toString())
        } else if (catalog?.price != null) {
            DataRow("Referencia", formatMoney(catalog.price))
            Text("Precio de góndola. Carga el real.", style = MaterialTheme.typography.labelSmall, color = PaperInkSoft)
        }
        Spacer(Modifier.height(4.dp))
        // The stripes and the EAN text are drawn from the same barcode string the screen received.
        BarcodeStripes(barcode, Modifier.fillMaxWidth().height(22.dp), color = PaperInk)
        EanText(barcode, style = monoStyle, color = PaperInk)
    }
}

/**
 * A confirmation card whose single button hands control to the caller through onDone.
 */
@Composable
private fun SavedCard(onDone: () -> Unit) {
  Card(
    modifier = Modifier.fillMaxWidth(),
    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
  ) {
    Column(Modifier.padding(16.dp)) {
      Eyebrow("Guardado", color = MaterialTheme.colorScheme.onPrimaryContainer)
      Text(
        "Producto cargado",
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onPrimaryContainer,
      )
      Text(
        "Ya está en tu planilla de la web.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onPrimaryContainer,
      )
      Spacer(Modifier.height(12.dp))
      Button(onClick = onDone) { Text("Listo") }
    }
  }
}

/**
 * A required name field. The requirement is enforced by save(), not by the field.
 */
@Composable
private fun NameField(value: String, onChange: (String) -> Unit) {
  OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = { Text("¿Qué es? *") },
    singleLine = true,
    modifier = Modifier.fillMaxWidth(),
  )
}

/**
 * An optional brand field that marks itself as optional.
 */
@Composable
private fun BrandField(value: String, onChange: (String) -> Unit) {
  OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = { Text("Marca") },
    supportingText = { Text("Opcional") },
    singleLine = true,
    modifier = Modifier.fillMaxWidth(),
  )
}

/**
 * Price field: keeps only digits, '.' and ',' from each edit.
 * Disabled when [canEdit] is false. `fromCatalog` shows the "reference price"
 * hint instead of the optional one.
 */
@Composable
private fun PriceField(
  value: String,
  onChange: (String) -> Unit,
  canEdit: Boolean,
  fromCatalog: Boolean = false,
) {
  // The filter is remembered per onChange instance and rebuilt whenever a different lambda is
  // passed. It drops disallowed characters rather than rejecting the whole edit, so "12a.5"
  // becomes "12.5".
  val sanitize = remember(onChange) {
    { raw: String ->
      onChange(raw.filter { it.isDigit() || it == '.' || it == ',' })
    }
  }
  OutlinedTextField(
    value = value,
    onValueChange = sanitize,
    enabled = canEdit,
    label = { Text("Precio unitario ($)") },
    supportingText = {
      Text(
        when {
          // Missing permission takes precedence, so a user who cannot edit prices never sees the
          // catalog hint.
          !canEdit -> "Solo el admin carga precios"
          fromCatalog -> "Referencia del catalogo: ajustalo al real"
          else -> "Opcional"
        },
      )
    },
    singleLine = true,
    textStyle = monoStyle,
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    modifier = Modifier.fillMaxWidth(),
  )
}

/**
 * A quantity field with minus and plus buttons, each computing the new value from the current
 * text.
 */
@Composable
private fun StockStepper(
    value: String,
    onValueChange: (String) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Digits and '-' are kept anywhere in the text. "1-2" is therefore possible, and the
        // buttons read it as 0.
        OutlinedTextField(
            value = value,
            onValueChange = { typed -> onValueChange(typed.filter { it.isDigit() || it == '-' }) },
            label = { Text("Cantidad") },
            supportingText = { Text("Solo numeros") },
            singleLine = true,
            textStyle = monoStyle,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(8.dp))
        // Text that is not a valid Int counts as 0. "-" or an out-of-range string minus one gives
        // "-1", and "0" minus one also gives "-1", since negatives are not blocked. Int.MAX_VALUE
        // plus one wraps to Int.MIN_VALUE.
        IconButton(onClick = {
            val current = value.toIntOrNull() ?: 0
            onValueChange((current - 1).toString())
        }) { Icon(Icons.Default.Remove, contentDescription = "Menos") }
        IconButton(onClick = {
            val current = value.toIntOrNull() ?: 0
            onValueChange((current + 1).toString())
        }) { Icon(Icons.Default.Add, contentDescription = "Mas") }
    }
}

/**
 * Two side-by-side fields for grupo and rubro, plus a shared hint shown whenever the catalog
 * suggests either value.
 */
@Composable
private fun GroupFields(
    groupValue: String,
    onGroupChange: (String) -> Unit,
    rubroValue: String,
    onRubroChange: (String) -> Unit,
    suggestedGroup: String?,
    suggestedRubro: String?,
    groupLocked: Boolean,
    onGroupAccept: () -> Unit,
    rubroLocked: Boolean,
    onRubroAccept: () -> Unit,
    onGroupManual: () -> Unit,
    onRubroManual: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The controls show only while the field is unlocked, a suggestion exists, and the text
        // equals it exactly. With "Limpieza" suggested and "Limpieza" typed, they appear; after
        // editing it to "Limpiez", they disappear.
        SuggestedField(
            label = "Grupo",
            placeholder = "Limpieza",
            value = groupValue,
            onValueChange = onGroupChange,
            showReplace = !groupLocked && suggestedGroup != null && groupValue == suggestedGroup,
            confirmed = groupLocked,
            onConfirm = onGroupAccept,
            onReplace = onGroupManual,
            modifier = Modifier.weight(1f),
        )
        SuggestedField(
            label = "Rubro",
            placeholder = "Bano",
            value = rubroValue,
            onValueChange = onRubroChange,
            showReplace = !rubroLocked && suggestedRubro != null && rubroValue == suggestedRubro,
            confirmed = rubroLocked,
            onConfirm = onRubroAccept,
            onReplace = onRubroManual,
            modifier = Modifier.weight(1f),
        )
    }
    // The hint depends only on suggestions existing, so it stays visible after both fields are
    // locked or cleared.
    if (suggestedGroup != null || suggestedRubro != null) {
        Text(
            text = "Toca el tick para dejar la sugerencia. Para escribirla a mano, mantene apretada la equis.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * A text field with trailing controls. Confirmed shows a static tick; otherwise, showReplace adds
 * an accept button and a cross that acts only on a long press.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SuggestedField(
    label: String,
    placeholder: String,
    value: String,
    onValueChange: (String) -> Unit,
    showReplace: Boolean,
    confirmed: Boolean,
    onConfirm: () -> Unit,
    onReplace: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            singleLine = true,
        )
        // Confirmed is checked first, so a locked field never shows the accept and replace
        // controls, whatever showReplace says.
        if (confirmed) {
            Icon(
                Icons.Filled.Check,
                contentDescription = "$label confirmado",
                tint = Signal,
                modifier = Modifier.padding(start = 6.dp),
            )
        } else if (showReplace) {
            // Tapping the tick calls onConfirm, which sets the lock. The cross next to it sits in
            // a 44 dp box whose short tap does nothing.
            IconButton(onClick = onConfirm) {
                Icon(Icons.Filled.Check, contentDescription = "Confirmar $label", tint = Signal)
            }
            // Reemplazar solo con toque largo; el toque corto no hace nada.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .combinedClickable(onClick = {}, onLongClick = onReplace),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = "Reemplazar $label (mantener apretado)",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

// Throws the receiver as it is.
private fun Throwable.rethrow(): Nothing = throw this
