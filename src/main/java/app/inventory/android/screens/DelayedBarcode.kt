/*
 * Hands the code to onBarcode after a cancellable 260 ms delay.
 */
package app.inventory.android.screens

import kotlinx.coroutines.delay

private suspend fun delayedBarcode(onBarcode: (String) -> Unit, code: String) {
    delay(260)
    onBarcode(code)
}
