/*
 * Runs a search screen whose query and chosen scope, local database or online catalog, drive a
 * search effect that fills one result list and clears the other. State survives differently: the
 * query and scope are saveable, so they outlive recreation, while the results and loading flag are
 * plain remembered state that the effect rebuilds. The list below picks rows and an empty message
 * by the same scope. Tapping a row hands a barcode string to the caller through onOpenBarcode.
 */
package app.inventory.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import app.inventory.android.data.AppViewModel
import app.inventory.android.data.CatalogItem
import app.inventory.android.data.Product

@Composable
fun SearchScreen(vm: AppViewModel, onOpenBarcode: (String) -> Unit) {
    // Restoring the query also restarts the effect, so results lost on recreation are fetched
    // again.
    var query by rememberSaveable { mutableStateOf("") }
    var scope by rememberSaveable { mutableStateOf(SearchScope.LOCAL) }
    var localResults by remember { mutableStateOf<List<Product>>(emptyList()) }
    var catalogResults by remember { mutableStateOf<List<CatalogItem>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }

    // Keyed on both values, so each keystroke or chip tap cancels the running search and starts a
    // new one; only the last one to finish writes results.
    LaunchedEffect(query, scope) {
        if (query.isBlank()) {
            localResults = emptyList()
            catalogResults = emptyList()
            // A cancelled earlier search may have left the indicator on
            loading = false
            return@LaunchedEffect
        }
        // Set before the call, so the spinner shows and the empty message stays hidden while the
        // search runs.
        loading = true
        when (scope) {
            SearchScope.LOCAL -> {
                localResults = vm.searchLocal(query)
                // Clearing the other scope's list means switching chips never shows results left
                // over from an earlier query.
                catalogResults = emptyList()
            }
            SearchScope.CATALOG -> {
                catalogResults = vm.searchCatalog(query)
                localResults = emptyList()
            }
        }
        // Reached only if the search completes; a cancelled run leaves this to the next run.
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        // Zero insets stop the bar from adding status-bar padding of its own.
        TopAppBar(title = { Text("Платформа поиска") }, windowInsets = WindowInsets(0, 0, 0, 0))
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            label = { Text("Поиск в базе или Open Food Facts") },
            leadingIcon = { Text("🔎") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            singleLine = true,
        )
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FilterChip(
                selected = scope == SearchScope.LOCAL,
                onClick = { scope = SearchScope.LOCAL },
                label = { Text("Моя база") },
            )
            FilterChip(
                selected = scope == SearchScope.CATALOG,
                onClick = { scope = SearchScope.CATALOG },
                label = { Text("OpenFoodFacts") },
            )
        }
        if (loading) {
            Row(Modifier.fillMaxWidth().padding(24.dp), horizontalArrangement = Arrangement.Center) {
                CircularProgressIndicator()
            }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only the list for the current scope is drawn, matching the list the effect just
            // filled.
            if (scope == SearchScope.LOCAL) {
                items(localResults, key = { it.barcode }) { ProductRow(it, onOpenBarcode) }
                // All three checks stop the message from showing before typing or during a search,
                // for example while "milk" is still loading.
                if (query.isNotBlank() && !loading && localResults.isEmpty()) {
                    item { EmptyState("В базе ничего не найдено. Попробуйте онлайн-поиск.") }
                }
            } else {
                // Lazy list keys must be unique, and catalog items without an ean fall back to
                // their name as the key.
                items(catalogResults, key = { it.ean ?: it.name }) { CatalogRow(it, onOpenBarcode) }
                if (query.isNotBlank() && !loading && catalogResults.isEmpty()) {
                    item { EmptyState("В БД не найдено. Можно искать в общедоступной БД Open Food Facts.") }
                }
            }
        }
    }
}

/**
 * Draws a muted hint line as a list item.
 */
@Composable
private fun EmptyState(text: String) {
    Text(
        text,
        Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
