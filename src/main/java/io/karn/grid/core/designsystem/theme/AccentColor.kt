/*
 * Twelve preset accent colours, each an opaque ARGB value packed into an Int.
 */
package io.karn.grid.core.designsystem.theme

/**
 * The preset accent colors, as opaque ARGB values.
 */
enum class AccentColor(val color: Int) {
    /**
     * The hex literal is a Long above Int.MAX_VALUE; toInt() keeps its low 32 bits, so the stored
     * Int is negative.
     */
    Blue(0xFF1F58F1.toInt()),
    Cyan(0xFF0097A7.toInt()),
    Teal(0xFF00897B.toInt()),
    Green(0xFF43A047.toInt()),
    Lime(0xFF7CB342.toInt()),
    Amber(0xFFFFA000.toInt()),
    Orange(0xFFF4511E.toInt()),
    Red(0xFFE53935.toInt()),
    Pink(0xFFD81B60.toInt()),
    Purple(0xFF8E24AA.toInt()),
    Indigo(0xFF3949AB.toInt()),
    Graphite(0xFF546E7A.toInt()),
}
