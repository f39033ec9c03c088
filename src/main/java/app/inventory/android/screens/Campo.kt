package app.inventory.android.screens

/**
 * Names the three input fields of the login screen.
 */
internal enum class Campo { Email, Codigo, Pin }
