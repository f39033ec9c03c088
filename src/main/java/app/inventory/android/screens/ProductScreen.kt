package app.inventory.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import app.inventory.android.R
import app.inventory.android.data.AppViewModel
import app.inventory.android.data.ProductState
import app.inventory.android.ui.parsePrice
import app.inventory.android.ui.parseStock
import app.inventory.android.ui.theme.inkPrimary
import app.inventory.android.ui.theme.warnContainer

import kotlinx.coroutines.launch

@Composable
fun ProductScreen(barcode: String, model: AppViewModel, nav: NavController) {
    val state by model.state.collectAsState()
    // Any state other than Found is treated as "still loading" by the banner and form checks
    // below.
    val product = state as? ProductState.Found
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()

    // Plain remember: the form text survives recomposition but not the screen being recreated.
    val name = remember { mutableStateOf("") }
    val brandText = remember { mutableStateOf("") }
    val rubroText = remember { mutableStateOf("") }
    val priceText = remember { mutableStateOf("") }
    // Stock defaults to zero units, not blank.
    val stockText = remember { mutableStateOf(0.toString()) }
    val grupoText = remember { mutableStateOf("") }
    val isAgeRestricted = remember { mutableStateOf(false) }
    val includeBrand = remember { mutableStateOf(false) }
    
    // Inline error message shown in the form
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }

    // Keep the free-text fields in sync when the resolved catalog item
    // arrives (or changes) after loading.
    LaunchedEffect(product?.catalogItem) {
        val item = product?.catalogItem
        // Only fill the fields when the item belongs to this screen's barcode, so a Found state
        // left over from another scan never overwrites the form. The effect re-runs whenever
        // catalogItem changes, and each run replaces whatever the user has typed.
        if (item != null && item.barcode == barcode) {
            name.value = item.name
            brandText.value = item.brand ?: ""
            rubroText.value = item.rubro ?: ""
            
            // Set price if available
            priceText.value = item.expectedPrice?.let { "%.2f".format(it) } ?: ""
            
            // Set grupo if available
            grupoText.value = item.grupo ?: ""
            
            // Set includeBrand based on brand existence
            includeBrand.value = !item.brand.isNullOrBlank()
        }
    }

    // Runs once when the screen enters composition. It only asks for a lookup if there was no
    // Found state at that moment, so reopening with a state already resolved skips the request.
    LaunchedEffect(Unit) {
        if (product == null) {
            model.resolveBarcode(barcode)
        }
    }

    // Validation order is name, then price, then stock. The first failure sets the message and
    // returns before anything is launched, so no save starts with bad input.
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

        // Only text that was actually parsed and failed counts as an error. For example, a lone
        // "." passes the input filter and is caught here.
        if (withPrice && priceText.value.isNotBlank() && price == null) {
            error.value = "El precio no es un numero valido"
            return
        }

        // 2. Parse and validate Stock
        val stock = if (stockText.value.isNotBlank()) parseStock(stockText.value) else null
        
        // The stock field starts at "0", so stock is parsed unless the user clears the field,
        // which sends null.
        if (stockText.value.isNotBlank() && stock == null) {
            error.value = "El stock no es un numero valido"
            return
        }

        // Runs in the composition's scope, so it is cancelled if the screen leaves. Setting saving
        // first disables both buttons, so a second tap cannot start a parallel save.
        scope.launch {
            saving.value = true
            // The previous error stays visible until validation has passed.
            error.value = null

            // Blank optional fields are sent as null, never as empty strings.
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

            if (result.isSuccess) {
                saved.value = true
            }

            // A failed result keeps the form as it is and shows the message from describe.
            result.exceptionOrNull()?.let {
                error.value = AppViewModel.describe(it)
            }

            // Reached on both the success and failure results, which re-enables the buttons.
            saving.value = false
        }
    }

    app.inventory.android.ui.InventoryScaffold(
        title = stringResource(R.string.product_title),
        backLabel = stringResource(R.string.action_back),
        onBack = { nav.popBackStack() },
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
                    Text(
                        barcode,
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }
            }

            // --- STATUS BANNER ---
            if (product != null) {
                // "Already loaded" means either a cloud price or a stored product exists. A Found
                // state with neither shows the not-found band.
                if (product.cloudPrice != null || product.product != null) {
                    AlreadyLoadedBand()
                } else {
                    NotFoundBand()
                }
            }

            // The form appears only once a catalog item is present. Until then the shimmer stays,
            // even if the state is already Found.
            if (product?.catalogItem == null) {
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
                        // The null check above guards this read.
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

                    OutlinedTextField(
                        value = grupoText.value,
                        onValueChange = { grupoText.value = it },
                        label = { Text("Grupo") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    OutlinedTextField(
                        value = rubroText.value,
                        onValueChange = { rubroText.value = it },
                        label = { Text("Rubro (categoria)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    // --- NUMBERS ROW ---
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Price Field
                        OutlinedTextField(
                            value = priceText.value,
                            onValueChange = { 
                                val clean = it.replace(",", ".")
                                if (clean.matches(Regex("^\\d*\\.?\\d*$"))) {
                                    priceText.value = clean
                                }
                            },
                            label = { Text(stringResource(R.string.scan_expected_price)) },
                            modifier = Modifier.weight(1f),
                            prefix = { Text("$ ") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                        )

                        // Stock Field
                        OutlinedTextField(
                            value = stockText.value,
                            onValueChange = { 
                                if (it.all(Char::isDigit)) {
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
                        // Both buttons call the same save; only the withPrice flag differs.
                        Button(
                            onClick = { save(withPrice = true) },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            enabled = !saving.value,
                            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            // The spinner is shown only while a save is running, before the label.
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
                tint = inkPrimary
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    stringResource(R.string.product_already_loaded),
                    fontWeight = FontWeight.Bold,
                    color = inkPrimary
                )
                Text(
                    "Ya tenes datos cargados para este producto. Podes editarlos y guardar los cambios.",
                    style = MaterialTheme.typography.bodySmall,
                    color = inkPrimary.copy(alpha = 0.8f),
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}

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
