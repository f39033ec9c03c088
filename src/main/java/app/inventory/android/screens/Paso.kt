/*
 * Four named steps; ordinals follow declaration order, from Identidad (0) to Codigo (3).
 */
package app.inventory.android.screens

internal enum class Paso { Identidad, Sucursal, Pin, Codigo }
