/*
 * Wraps four small conversions behind one function class, choosing the behaviour by classId:
 * looking up a WallpaperMode by id, configuring a JSON builder, getting a mode's id, and packing
 * an IntOffset into a decimal string. The companion holds one shared instance per behaviour, cast
 * to its own function type. Any classId other than 0 to 2 takes the offset branch.
 */
package io.karn.grid.ui

import androidx.compose.ui.unit.IntOffset
import io.karn.grid.model.WallpaperMode
import kotlinx.serialization.json.JsonBuilder

class WallpaperModeLambda(private val classId: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        when (classId) {
            0 -> {
                // A non-String input throws ClassCastException here.
                val id = input as String
                // Unknown ids fall back to DEFAULT
                return WallpaperMode.entries.firstOrNull { m -> m.id == id } ?: WallpaperMode.DEFAULT
            }

            1 -> {
                // Write default values and ignore keys this build doesn't know.
                input as JsonBuilder
                input.encodeDefaults = true
                input.ignoreUnknownKeys = true
                return Unit
            }

            2 -> {
                val m = input as WallpaperMode
                return m.id
            }

            else -> {
                // x in the high 32 bits, y in the low 32 bits
                input as IntOffset
                // Masking y keeps a negative y from sign-extending over x, for example x=1, y=-1
                // packs to 8589934591, which WallpaperOffsetParser splits back into 1 and -1.
                return (((input.x.toLong() shl 32) or (input.y.toLong() and 0xFFFFFFFFL)).toString())
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    companion object {
        @JvmField
        val parseMode: Function1<String, WallpaperMode> = WallpaperModeLambda(0) as (String) -> WallpaperMode

        @JvmField
        val configureJson: Function1<JsonBuilder, Unit> = WallpaperModeLambda(1) as (JsonBuilder) -> Unit

        @JvmField
        val idOf: Function1<WallpaperMode, String> = WallpaperModeLambda(2) as (WallpaperMode) -> String

        @JvmField
        val offsetText: Function1<IntOffset, String> = WallpaperModeLambda(3) as (IntOffset) -> String
    }
}
