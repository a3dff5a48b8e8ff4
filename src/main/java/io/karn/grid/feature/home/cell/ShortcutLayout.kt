/*
 * Renders a shortcut cell inside the caller's Box by first resolving an icon, then choosing a
 * color filter, then drawing. The icon comes from the launcher's shortcut icon when available, and
 * otherwise from the package icon. Either way it passes through AppIconRepository so the active
 * icon pack can replace it. The filter depends on two things: whether the icon is monochrome and
 * whether the package is installed. The icon is drawn square and centered at 60% of the cell
 * height, with an optional one-line label at the bottom-start corner.
 */
package io.karn.grid.feature.home.cell

import android.content.pm.LauncherApps
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import io.karn.grid.ext.getShortcut
import io.karn.grid.ext.isInstalled
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemSize
import io.karn.grid.repository.AppIcon
import io.karn.grid.repository.AppIconRepository

@Composable
fun BoxScope.ShortcutLayout(
    shortcut: GridItem.Shortcut,
    color: Color,
    showLabel: Boolean,
) {
    val context = LocalContext.current
    val packageName = shortcut.packageName
    // Keyed only on packageName, so the installed state stays as first computed while this package
    // stays in the cell.
    val installed = remember(packageName) { context.isInstalled(packageName) }
    // Read only as a remember key below, so each new value emitted by AppIconRepository
    // re-resolves the icon.
    val changeKey by AppIconRepository.changeKey.collectAsState()
    // Prefer the launcher's shortcut icon and fall back to the package
    // icon resolved through the active icon pack.
    val icon = remember(changeKey, packageName, shortcut.shortcutId) {
        val launcherApps = ContextCompat.getSystemService(context, LauncherApps::class.java)
        // Shortcut icon lookup through LauncherApps needs API level 25 (N_MR1) and the system
        // service. Without either, the plain package icon is used, with null as the third
        // argument.
        if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ||
            launcherApps == null
        ) {
            AppIconRepository.getIconForPackage(context, packageName, null)
        } else {
            // Yields null when getShortcut finds no shortcut for this id; that null then sends
            // resolution down the package-icon branch.
            val shortcutIconDrawable = getShortcut(context, packageName, shortcut.shortcutId)
                ?.let {
                    launcherApps.getShortcutIconDrawable(
                        it,
                        context.resources.displayMetrics.densityDpi,
                    )
                }

            if (shortcutIconDrawable != null) {
                // The shortcut's drawable is resolved with the literal "android" as the provider
                // argument. The package fallback below passes the current iconPackProviderPackage
                // instead.
                AppIconRepository.resolveIconDrawableForIconPack(
                    context,
                    "android",
                    shortcutIconDrawable,
                    packageName,
                )
            } else {
                // Reached when either the shortcut lookup or its icon drawable is null.
                val packageDrawable = AppIconRepository.getIconDrawable(context, packageName)
                AppIconRepository.resolveIconDrawableForIconPack(
                    context,
                    AppIconRepository.iconPackProviderPackage,
                    packageDrawable,
                    packageName,
                )
            }
        }
    }

    // Four cases follow. A monochrome installed icon is tinted with color. A monochrome
    // uninstalled icon is tinted with color at 50% alpha, so white becomes half-transparent white.
    // A colored installed icon gets no filter and keeps its own colors. A colored uninstalled icon
    // is drawn in grayscale.
    val colorFilter = remember(icon, color) {
        if (icon is AppIcon.Monochrome) {
            if (installed) {
                ColorFilter.tint(color)
            } else {
                ColorFilter.tint(color.copy(alpha = 0.50f))
            }
        } else if (installed) {
            null
        } else {
            // Saturation 0 maps each pixel to a gray of its own luminance.
            val matrix = ColorMatrix().apply { setToSaturation(0f) }
            ColorFilter.colorMatrix(matrix)
        }
    }

    // Large main icon with a small caption at the bottom-start.
    Image(
        bitmap = icon.bitmap,
        contentDescription = "",
        modifier = Modifier
            .fillMaxHeight(0.6f)
            .aspectRatio(1f)
            .align(Alignment.Center),
        colorFilter = colorFilter,
    )

    // TINY cells never show the label, even when showLabel is true.
    if (showLabel && shortcut.size != GridItemSize.TINY) {
        Text(
            text = shortcut.label,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 4.dp, vertical = 2.dp),
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.caption,
        )
    }
}
