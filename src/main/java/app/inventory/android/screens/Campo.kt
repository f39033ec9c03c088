package app.inventory.android.screens

/**
 * Names the three input fields; private, so only this file can use it.
 */
private enum class Campo { Email, Codigo, Pin }
