package io.karn.grid.ui

import androidx.compose.ui.unit.IntOffset

// Unpacks an offset written as x in the high 32 bits and y in the low 32 bits
object WallpaperOffsetParser : (String) -> IntOffset {
    fun parse(s: String): IntOffset {
        // Non-numeric text throws NumberFormatException. toInt() on the low half restores a
        // negative y.
        val packed = s.toLong()
        return IntOffset((packed shr 32).toInt(), (packed and 0xFFFFFFFFL).toInt())
    }

    override fun invoke(s: String): IntOffset {
        return parse(s)
    }
}
