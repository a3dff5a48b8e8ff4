package io.karn.grid.repository

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.ConcurrentHashMap

/**
 * An app's icon as a tile draws it: a monochrome glyph the tile tints, an adaptive icon's
 * foreground (over its own background colour when it brings one), or the plain icon.
 */
sealed class AppIcon(val bitmap: ImageBitmap, val contentScale: ContentScale) {
    class Monochrome(bitmap: ImageBitmap) : AppIcon(bitmap, ContentScale.Fit)
    class Adaptive(bitmap: ImageBitmap, val backgroundColor: Int?) : AppIcon(bitmap, ContentScale.Crop)
    class Default(bitmap: ImageBitmap) : AppIcon(bitmap, ContentScale.Fit)
}

/**
 * Resolves app icons through an icon pack: one of the system styles ("android",
 * "android.adaptive", "android.adaptive_with_background", "android.monochrome") or an installed
 * icon-pack app. A manual override (a saved image) wins over every pack.
 */
object AppIconRepository {
    private const val ICON_SIZE = 192

    /** Bumped when icons change, so whatever drew them resolves them again. */
    val changeKey = MutableStateFlow(0)

    /** Resolved icons by "packageName:iconPack". */
    val cache: MutableMap<String, AppIcon> = ConcurrentHashMap()

    /** Saved image paths by package name. */
    val manualIconOverrides: MutableMap<String, String> = ConcurrentHashMap()

    /** The icon pack the user chose. */
    @Volatile
    var iconPackProviderPackage: String? = null

    /** The icon packs on offer, as pairs of package (or system style) and label. */
    fun listIconPacks(context: Context): List<Pair<String, String>> {
        val system = buildList {
            add("android" to "System")
            if (Build.VERSION.SDK_INT >= 26) add("android.adaptive" to "Adaptive")
            if (Build.VERSION.SDK_INT >= 26) add("android.adaptive_with_background" to "Adaptive with background")
            if (Build.VERSION.SDK_INT >= 33) add("android.monochrome" to "Monochrome")
        }
        val packageManager = context.packageManager
        val installed = listOf("org.adw.launcher.THEMES", "com.novalauncher.THEME")
            .flatMap { packageManager.queryIntentActivities(Intent(it), 0) }
            .map { it.activityInfo.packageName to it.loadLabel(packageManager).toString() }
            .distinctBy { it.first }
        return system + installed
    }

    fun getIconDrawable(context: Context, packageName: String): Drawable =
        try {
            context.packageManager.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            context.packageManager.defaultActivityIcon
        }

    /** The app's icon in [iconPack], falling back to its plain icon. */
    fun getIconForPackage(context: Context, packageName: String, iconPack: String?): AppIcon =
        findIcon(context, packageName, iconPack) ?: AppIcon.Default(render(getIconDrawable(context, packageName)))

    fun resolveIconDrawableForIconPack(context: Context, iconPack: String?, drawable: Drawable, packageName: String): AppIcon =
        iconFromPack(context, iconPack, drawable, packageName) ?: AppIcon.Default(render(drawable))

    /** The override or the pack's icon for the app; null when the pack has none for it. */
    internal fun findIcon(context: Context, packageName: String, iconPack: String?): AppIcon? {
        manualIconOverrides[packageName]?.let { path ->
            BitmapFactory.decodeFile(path)?.let { return AppIcon.Default(it.asImageBitmap()) }
        }
        val key = "$packageName:$iconPack"
        cache[key]?.let { return it }
        return iconFromPack(context, iconPack, getIconDrawable(context, packageName), packageName)
            ?.also { cache[key] = it }
    }

    private fun iconFromPack(context: Context, iconPack: String?, drawable: Drawable, packageName: String): AppIcon? {
        val adaptive = if (Build.VERSION.SDK_INT >= 26) drawable as? AdaptiveIconDrawable else null
        return when (iconPack) {
            null, "android" -> AppIcon.Default(render(drawable))
            "android.adaptive" -> adaptive?.foreground?.let { AppIcon.Adaptive(render(it), null) }
            "android.adaptive_with_background" -> adaptive?.foreground?.let {
                AppIcon.Adaptive(render(it), (adaptive.background as? ColorDrawable)?.color ?: adaptive.background?.let(::colorOf))
            }
            "android.monochrome" -> if (Build.VERSION.SDK_INT >= 33) adaptive?.monochrome?.let { AppIcon.Monochrome(render(it)) } else null
            else -> iconFromInstalledPack(context, iconPack, packageName)?.let { AppIcon.Default(render(it)) }
        }
    }

    /** Looks the app's launcher component up in the pack's appfilter.xml. */
    private fun iconFromInstalledPack(context: Context, iconPack: String, packageName: String): Drawable? = runCatching {
        val resources = context.packageManager.getResourcesForApplication(iconPack)
        val filter = resources.getIdentifier("appfilter", "xml", iconPack).takeIf { it != 0 } ?: return null
        val component = context.packageManager.getLaunchIntentForPackage(packageName)?.component ?: return null
        val wanted = "ComponentInfo{${component.packageName}/${component.className}}"
        val parser = resources.getXml(filter)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item" &&
                parser.getAttributeValue(null, "component") == wanted
            ) {
                val id = resources.getIdentifier(parser.getAttributeValue(null, "drawable"), "drawable", iconPack)
                return if (id == 0) null else resources.getDrawable(id, null)
            }
        }
        null
    }.getOrNull()

    private fun render(drawable: Drawable): ImageBitmap = drawable.toBitmap(ICON_SIZE, ICON_SIZE).asImageBitmap()

    private fun colorOf(drawable: Drawable): Int = drawable.toBitmap(1, 1).getPixel(0, 0)
}

/** The icon for this package in [iconPack], or null while it loads or when the pack lacks one. */
@Composable
fun String.rememberIconForPackage(iconPack: String?): AppIcon? = rememberIconForPackage(this, iconPack)

@Composable
fun rememberIconForPackage(packageName: String, iconPack: String? = AppIconRepository.iconPackProviderPackage): AppIcon? {
    val context = LocalContext.current
    val changeKey by AppIconRepository.changeKey.collectAsState()
    return produceState<AppIcon?>(null, packageName, iconPack, changeKey) {
        value = withContext(Dispatchers.IO) { AppIconRepository.findIcon(context, packageName, iconPack) }
    }.value
}
