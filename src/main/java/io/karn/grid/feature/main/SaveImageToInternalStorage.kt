package io.karn.grid.feature.main

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * Saves the picked image as the package's icon in the app's files and returns its path.
 */
fun saveImageToInternalStorage(context: Context, packageName: String, bitmap: Bitmap): String {
    val folder = File(context.filesDir, "icons").apply { mkdirs() }
    val file = File(folder, "$packageName.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}
