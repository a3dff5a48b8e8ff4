/*
 * Stores a picked wallpaper as two PNGs in the app's files directory, a scaled original and a
 * blurred copy, and publishes both decoded bitmaps through a StateFlow. On construction, Impl33
 * reloads the files in the background. set decodes the picked image, scales it, blurs it, writes
 * both files and then publishes the result. The extension functions scale, blur and centre-crop
 * bitmaps to a screen size.
 */
package io.karn.grid.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.math.max

/**
 * The launcher's own wallpaper: the picked image and a blurred copy, kept in the app's files.
 */
sealed class WallpaperManager {
    abstract suspend fun set(context: Context, uri: Uri)

    interface Provider {
        /** The stored wallpaper, or null before one is set. */
        val wallpaper: StateFlow<Image?>
    }

    class Image(val supportsPrism: Boolean, val bitmap: Bitmap, val bitmapBlurred: Bitmap)

    class Impl33(context: Context) : WallpaperManager(), Provider {
        private val original = File(context.filesDir, "wallpaper.png")
        private val blurred = File(context.filesDir, "wallpaper_blurred.png")
        private val state = MutableStateFlow<Image?>(null)

        override val wallpaper: StateFlow<Image?> = state

        init {
            CoroutineScope(Dispatchers.IO).launch {
                val bitmap = BitmapFactory.decodeFile(original.path) ?: return@launch
                val bitmapBlurred = BitmapFactory.decodeFile(blurred.path) ?: return@launch
                // compareAndSet only fills an empty state, so an image that set published first is
                // not replaced by older files. If either file is missing, the state stays null.
                state.compareAndSet(null, Image(supportsPrism, bitmap, bitmapBlurred))
            }
        }

        override suspend fun set(context: Context, uri: Uri) = withContext(Dispatchers.IO) {
            // When decoding yields null, the call throws IllegalArgumentException to the caller.
            val picked = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException("No image at $uri")
            val bitmap = picked.scaledToFit(MAX_SIDE)
            val bitmapBlurred = bitmap.blurred()
            original.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            blurred.outputStream().use { bitmapBlurred.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The image is published only after both files are written, so a failure while writing
            // keeps the previous image in the flow.
            state.value = Image(supportsPrism, bitmap, bitmapBlurred)
        }

        private companion object {
            const val MAX_SIDE = 2048
            /**
             * This is evaluated once from the SDK level and is true on API 33 and above.
             */
            val supportsPrism: Boolean = Build.VERSION.SDK_INT >= 33
        }
    }
}

private fun Bitmap.scaledToFit(maxSide: Int): Bitmap {
    // Example: a 4000x3000 image gives a scale of 0.512 and becomes 2048x1536. An image whose
    // longer side is at most 2048 is returned unchanged.
    val scale = maxSide.toFloat() / max(width, height)
    if (scale >= 1f) return this
    return Bitmap.createScaledBitmap(this, (width * scale).toInt().coerceAtLeast(1), (height * scale).toInt().coerceAtLeast(1), true)
}

/** A soft blur: shrunk to a sixteenth and stretched back with filtering. */
private fun Bitmap.blurred(): Bitmap {
    // Example: 2048x1536 shrinks to 128x96. Each side is kept at least 1px, so very small images
    // never ask for a zero size.
    val small = Bitmap.createScaledBitmap(this, (width / 16).coerceAtLeast(1), (height / 16).coerceAtLeast(1), true)
    return Bitmap.createScaledBitmap(small, width, height, true)
}

/**
 * The wallpaper cropped from its centre to the screen's shape and scaled to the screen.
 */
fun Bitmap?.getScaledWallpaper(height: Int, width: Int): Bitmap? {
    // A missing bitmap or a non-positive screen size returns null before any division.
    if (this == null || height <= 0 || width <= 0) return null
    // The larger ratio makes the crop cover the whole screen. Example: a 2048x1536 bitmap on a
    // 1080x2400 screen gives scale 1.5625, so a 691x1536 crop is taken from x=678 and scaled to
    // 1080x2400.
    val scale = max(width.toFloat() / this.width, height.toFloat() / this.height)
    val cropWidth = (width / scale).toInt().coerceIn(1, this.width)
    val cropHeight = (height / scale).toInt().coerceIn(1, this.height)
    val cropped = Bitmap.createBitmap(this, (this.width - cropWidth) / 2, (this.height - cropHeight) / 2, cropWidth, cropHeight)
    return Bitmap.createScaledBitmap(cropped, width, height, true)
}
