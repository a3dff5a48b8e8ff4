/*
 * Builds the wallpaper sheet from a button that hands off to the caller's image picker, one radio
 * row per wallpaper mode, and two sliders that pan the wallpaper across and down. Mode and offset
 * are collected from the view model, so the rows and sliders always show its current values. A
 * mode tap writes viewModel.wallpaperMode directly, while offset changes go through a
 * MainViewModelWallpaperManager wrapper that is kept for as long as the view model instance stays
 * the same. A side effect watches the wallpaper flow and calls onNewWallpaperSavedAction for each
 * value after the first.
 */
package io.karn.grid.feature.personalization

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Paragraph
import io.karn.grid.core.designsystem.component.RadioButton
import io.karn.grid.core.designsystem.component.SimpleButton
import io.karn.grid.core.designsystem.component.Slider
import io.karn.grid.core.designsystem.component.Subtitle
import io.karn.grid.core.designsystem.component.TextOption
import io.karn.grid.feature.settings.SheetTitle
import io.karn.grid.model.WallpaperMode
import io.karn.grid.ui.MainViewModel
import io.karn.grid.ui.MainViewModelWallpaperManager
import io.karn.grid.ui.WallpaperModeEntries
import kotlinx.coroutines.flow.drop

/** How far, in pixels, the wallpaper can be panned either way. */
private const val MAX_PAN = 400

/**
 * Gives the text for each mode's radio row. Because the when has no else branch, adding a
 * WallpaperMode entry stops this from compiling until the new entry gets a label here.
 */
private val WallpaperMode.label: String
    get() = when (this) {
        WallpaperMode.DEFAULT -> "No wallpaper"
        WallpaperMode.ORIGINAL -> "Wallpaper"
        WallpaperMode.DUPLICATE -> "Wallpaper on the tiles"
        WallpaperMode.ORIGINAL_AND_BLURRED -> "Wallpaper, blurred on the tiles"
        WallpaperMode.BLURRED -> "Blurred wallpaper"
    }

/**
 * The wallpaper: how it is shown, a new image and how far it is panned.
 */
@Composable
fun PersonalizationLayout(
    modifier: Modifier,
    viewModel: MainViewModel,
    onSpecificPickerClick: () -> Unit,
    onNewWallpaperSavedAction: () -> Unit,
    onBackClick: () -> Unit,
) {
    // Keyed on viewModel, so a new wrapper is built only when a different view model instance is
    // passed in.
    val settings = remember(viewModel) { MainViewModelWallpaperManager(viewModel) }
    val mode by viewModel.wallpaperMode.collectAsState()
    val offset by viewModel.wallpaperOffset.collectAsState()
    // drop(1) skips the first value the collector receives, so only later emissions call
    // onNewWallpaperSavedAction. The effect restarts when viewModel changes, and the skip then
    // applies again.
    LaunchedEffect(viewModel) {
        viewModel.wallpaperManager.wallpaper.drop(1).collect { onNewWallpaperSavedAction() }
    }

    Column(modifier = modifier.padding(bottom = 16.dp)) {
        SheetTitle("Wallpaper", onBackClick)
        SimpleButton(modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colors.primary, onClick = onSpecificPickerClick) {
            Paragraph(text = "Choose an image", modifier = Modifier.padding(12.dp))
        }
        Subtitle("Show")
        // The RadioButton gets a null onClick, so the whole row's click is the only way to pick a
        // mode.
        WallpaperModeEntries.forEach { entry ->
            TextOption(label = entry.label, trailingContent = { RadioButton(selected = mode == entry, onClick = null) }) {
                viewModel.wallpaperMode.value = entry
            }
        }
        Subtitle("Position")
        Text("Across: ${offset.x}px", modifier = Modifier.padding(horizontal = 16.dp))
        // Maps the offset in [-MAX_PAN, MAX_PAN] to a fraction: x = 0 gives (0 + 400) / 800 = 0.5,
        // and x = -400 gives 0. The change maps back, so 0.75 gives (600).toInt() - 400 = 200, and
        // y is kept.
        Slider(
            value = (offset.x + MAX_PAN) / (2f * MAX_PAN),
            onValueChange = { settings.onOffsetChanged(IntOffset((it * 2 * MAX_PAN).toInt() - MAX_PAN, offset.y)) },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        Text("Down: ${offset.y}px", modifier = Modifier.padding(horizontal = 16.dp))
        // This works the same way as the slider above, but for y. The current x is carried into
        // every new IntOffset, so moving one slider never resets the other axis.
        Slider(
            value = (offset.y + MAX_PAN) / (2f * MAX_PAN),
            onValueChange = { settings.onOffsetChanged(IntOffset(offset.x, (it * 2 * MAX_PAN).toInt() - MAX_PAN)) },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
