/*
 * Counts a scanned code through the view model; the short toast appears only if countItem returns
 * normally.
 */
package app.inventory.android.screens

import android.content.Context
import android.widget.Toast
import app.inventory.android.data.AppViewModel

internal suspend fun scanCount(vm: AppViewModel, code: String, context: Context) {
    vm.countItem(code)
    Toast.makeText(context, "Contado", Toast.LENGTH_SHORT).show()
}
