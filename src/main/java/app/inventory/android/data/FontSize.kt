package app.inventory.android.data

/** Tamaño de letra de la interfaz, con su etiqueta y su factor de escala. */
enum class FontSize(val label: String, val scale: Float) {
    CHICA("Chica", 0.90f),
    NORMAL("Normal", 1.0f),
    /**
     * Scale multiplies the base size, so 16 becomes about 18.9.
     */
    GRANDE("Grande", 1.18f),
}
