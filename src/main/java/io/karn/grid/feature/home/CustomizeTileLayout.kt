/*
 * Renders an editor for one tile's look from three remembered values: tile color, tile alpha and
 * icon pack override. Derived states combine those values with the theme accent to give a color
 * for the choice buttons and a preview copy of the item. Every handler first writes its own value,
 * which redraws the preview. It then builds a GridItemFormat from all three current values and
 * passes it to updateTileFormatUseCase. The handlers reach the view model by casting onItemAction
 * to CreateOnGridItemInfoActionHandler, so callers must pass that type.
 */
package io.karn.grid.feature.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowOverflow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.karn.grid.R
import io.karn.grid.core.designsystem.common.TwoItemRow
import io.karn.grid.core.designsystem.component.Banner
import io.karn.grid.core.designsystem.component.Slider
import io.karn.grid.core.designsystem.component.Subtitle
import io.karn.grid.core.designsystem.component.Title
import io.karn.grid.feature.main.CreateOnGridItemInfoActionHandler
import io.karn.grid.feature.personalization.SelectAccentColor
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemFormat
import io.karn.grid.model.copy
import io.karn.grid.helpers.analytics
import io.karn.grid.repository.AppIcon
import io.karn.grid.repository.AppIconRepository
import io.karn.grid.repository.rememberIconForPackage
import kotlin.math.roundToInt

/**
 * Bottom-sheet content for editing one tile's format: icon pack override, tile color and tile
 * alpha. Each choice updates local state for the preview and is also persisted straight away
 * through the view model's updateTileFormatUseCase, as a format built from all three local
 * choices, so each edit keeps the others.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CustomizeTile(
    selectedItem: GridItem,
    onItemAction: OnGridItemAction,
    onDismiss: () -> Unit,
) {
    // Used only as the key for loading the icon pack list.
    val context = LocalContext.current

    // Fixed white, used for the preview text and to tint monochrome pack icons.
    val textColor = Color.White

    // Theme fallback: it gives the tile color when none is chosen, and its alpha when no alpha is
    // chosen.
    val accentColor = MaterialTheme.colors.primaryVariant

    val accentColorArgb = accentColor.toArgb()

    // Null means the tile has no color override. Because remember has no key, this keeps its first
    // value even if a different selectedItem is passed later.
    val tileColor =
        remember { mutableStateOf(selectedItem.format?.tileColor) }

    // Alpha as a whole percent from 0 to 100, as the slider writes it. Null means the theme
    // color's own alpha is used.
    val tileColorAlpha = remember { mutableStateOf(selectedItem.format?.tileColorAlpha) }

    // Resolves a missing color to the accent, so the preview always gets a concrete ARGB value.
    val tileColorArgb = remember { derivedStateOf { tileColor.value ?: accentColorArgb } }

    // Keyed on the accent ARGB so the result is rebuilt when the theme accent changes. Example: no
    // chosen color, accent 0xFF3F51B5 and alpha 50 give alpha 0.5 and the result 0x803F51B5.
    val resolvedColorWithAlpha = remember(accentColorArgb) {
        derivedStateOf {
            // Get the color user selected (or default) and the alpha user selected (or the theme color's alpha).
            val selectedColor = Color(tileColor.value ?: accentColorArgb)
            // Percent to fraction, for example 42 becomes 0.42.
            val alpha = tileColorAlpha.value?.div(100f) ?: accentColor.alpha
            // Apply the alpha and convert to ARGB to pass back to the choice button
            selectedColor.copy(alpha = alpha).toArgb()
        }
    }

    // Package of the chosen icon pack. Null means the app's own icon.
    val tileOverrideIconPack =
        remember { mutableStateOf(selectedItem.format?.iconProviderPackage) }

    // Preview only. It stores the resolved color rather than a possible null, while the persisted
    // formats keep null when no color was chosen. A missing format is replaced by an all-null one
    // before copying.
    val previewItem = remember {
        derivedStateOf {
            selectedItem.copy(
                format = (selectedItem.format ?: GridItemFormat(null, null, null)).copy(
                    tileColor = tileColorArgb.value,
                    tileColorAlpha = tileColorAlpha.value,
                    iconProviderPackage = tileOverrideIconPack.value
                )
            )
        }
    }

    // The app's default icon, without any icon pack override
    val appIcon = rememberIconForPackage(selectedItem.packageName, null)

    // Vertical sheet: title, preview, icon choices, then color and alpha controls or a notice.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The close icon calls onDismiss directly. It does not save anything, because every edit
        // below is already persisted.
        Title(title = "Customize Tile", endSlot = {
            Image(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .requiredSize(20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(
                            bounded = false,
                            radius = 50.dp,
                            color = MaterialTheme.colors.onBackground.copy(alpha = 0.1f)
                        ),
                        onClick = onDismiss
                    ),
                painter = painterResource(R.drawable.ic_fluent_dismiss),
                contentDescription = null,
                colorFilter = ColorFilter.tint(color = MaterialTheme.colors.onBackground),
            )
        })

        // Reading previewItem.value here makes the preview recompose whenever any of the three
        // choices changes.
        TilePreview(modifier = Modifier.align(Alignment.CenterHorizontally), previewItem.value, textColor)

        Spacer(Modifier.height(16.dp))
        Subtitle("Icon Override")

        // Loaded once per context rather than on every recomposition.
        val iconPacks = remember(context) {
            AppIconRepository.listIconPacks(context)
        }

        // Each button takes 16% of the available size, so about six fit per row. Anything beyond
        // the row limit is clipped rather than wrapped onto extra rows.
        FlowRow(
            modifier = Modifier.padding(horizontal = 12.dp),
            maxItemsInEachRow = 6,
            overflow = FlowRowOverflow.Clip
        ) {

            // Only the first component of each entry, the pack's package, is used.
            iconPacks.forEach {
                val (iconPackPackage, _) = it
                // Looks up this app's icon as drawn by the given pack. This happens once per pack
                // inside the loop.
                val packIcon = rememberIconForPackage(selectedItem.packageName, iconPackPackage)

                // Packs with no icon for this app get no button.
                if (packIcon != null) {

                    // The border is drawn only on the selected pack, as translucent onBackground
                    // laid over the tile color. The background follows the icon type: monochrome
                    // icons and adaptive icons without their own color use the tile color, while
                    // adaptive icons with a background show that color instead.
                    OutlinedButton(
                        onClick = {
                            tileOverrideIconPack.value = iconPackPackage
                            val format = GridItemFormat(tileColor.value, tileColorAlpha.value, tileOverrideIconPack.value)
                            (onItemAction as CreateOnGridItemInfoActionHandler).viewModel.updateTileFormatUseCase.invoke(
                                selectedItem.uuid,
                                format.copy(iconProviderPackage = iconPackPackage)
                            )
                        },
                        Modifier
                            .fillMaxSize(0.16f)
                            .padding(4.dp)
                            .aspectRatio(1f, false),
                        shape = MaterialTheme.shapes.small,
                        border = BorderStroke(
                            2.dp,
                            if (tileOverrideIconPack.value == iconPackPackage) MaterialTheme.colors.onBackground.copy(alpha = 0.42f)
                                .compositeOver(Color(resolvedColorWithAlpha.value)) else Color.Transparent
                        ),
                        colors = ButtonDefaults.outlinedButtonColors(
                            backgroundColor = when (packIcon) {
                                is AppIcon.Monochrome -> Color(resolvedColorWithAlpha.value)
                                is AppIcon.Adaptive -> packIcon.backgroundColor?.let { Color(it) }
                                    ?: Color(resolvedColorWithAlpha.value)

                                else -> Color(resolvedColorWithAlpha.value)
                            },
                        ),
                        contentPadding = PaddingValues()
                    ) {
                        // Monochrome icons are tinted white to match the preview text. Other icon
                        // types keep their own colors.
                        Image(
                            bitmap = packIcon.bitmap,
                            contentDescription = "",
                            modifier = Modifier
                                .aspectRatio(1f)
                                .padding(4.dp),
                            colorFilter = when (packIcon) {
                                is AppIcon.Monochrome -> ColorFilter.tint(color = textColor)
                                else -> null
                            },
                            contentScale = packIcon.contentScale,
                        )
                    }
                }
            }

            // Action to reset to the app's default icon
            OutlinedButton(
                onClick = {
                    tileOverrideIconPack.value = null
                    val format = GridItemFormat(tileColor.value, tileColorAlpha.value, tileOverrideIconPack.value)
                    (onItemAction as CreateOnGridItemInfoActionHandler).viewModel.updateTileFormatUseCase.invoke(
                        selectedItem.uuid,
                        format.copy(iconProviderPackage = null)
                    )
                },
                Modifier
                    .fillMaxSize(0.16f)
                    .padding(4.dp)
                    .aspectRatio(1f, false),
                shape = MaterialTheme.shapes.small,
                border = BorderStroke(
                    2.dp,
                    if (tileOverrideIconPack.value == null) LocalContentColor.current.copy(alpha = 0.42f)
                        .compositeOver(MaterialTheme.colors.surface) else Color.Transparent
                ),
                colors = ButtonDefaults.outlinedButtonColors(
                    backgroundColor = MaterialTheme.colors.surface,
                    contentColor = LocalContentColor.current
                ),
                contentPadding = PaddingValues(),
                content = {
                    Icon(
                        painter = painterResource(R.drawable.ic_fluent_reset),
                        contentDescription = "Reset to app default",
                        modifier = Modifier
                            .aspectRatio(1f)
                            .padding(4.dp),
                    )
                }
            )
        }

        // Shown under the icon choices, whatever they contain.
        Banner(
            message = "Tip: Icons for this app from your icon packs will appear above.",
        )

        // The heading is always shown, even when the controls below are replaced by a notice.
        Subtitle("Accent color override")

        // True when the effective icon supplies its own background color. Example: with no
        // override chosen and the app's icon being Adaptive with a background, this is true, so
        // the controls are hidden.
        val showRestrictionForColorChange =
        // No icon pack override and the app's default icon is Adaptive with a background color
            (tileOverrideIconPack.value == null &&
                    appIcon is AppIcon.Adaptive && appIcon.backgroundColor != null) ||
                    // or the override is the adaptive icon with its background
                    tileOverrideIconPack.value == "android.adaptive_with_background"

        // Color and alpha controls appear only when the tile color would actually be visible.
        if (!showRestrictionForColorChange) {

            // Receives the current override, which may be null, and reports the newly picked color
            // through the trailing lambda.
            SelectAccentColor(
                tileColor.value,
                false,
                true,
            ) {
                // State is set before persisting so the preview and button colors update in the
                // same pass.
                tileColor.value = it
                // Current alpha and pack are carried into the saved format so this edit does not
                // clear them.
                val format = GridItemFormat(tileColor.value, tileColorAlpha.value, tileOverrideIconPack.value)
                (onItemAction as CreateOnGridItemInfoActionHandler).viewModel.updateTileFormatUseCase.invoke(
                    selectedItem.uuid,
                    format.copy(tileColor = it)
                )
                // One analytics event is logged per color pick.
                analytics.logEvent("action_item_change_tile_color", null)
            }

            // Label row showing the current alpha percentage.
            TwoItemRow(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .padding(8.dp),
                title = "Tile alpha",
                subtitle = "Adjust the transparency of the tile",
            ) {
                // No stored alpha is shown as 100%, which matches the slider's starting position.
                Text(text = "${tileColorAlpha.value ?: 100}%")
            }

            // The slider works in 0..1 and the state stores percent, so values are divided by 100
            // on the way in and multiplied by 100 on the way out.
            Row(modifier = Modifier.padding(horizontal = 16.dp)) {
                // Each value change both saves and logs, so a drag produces one save and one event
                // per step. Example: a drag to 0.374 stores round(37.4) = 37.
                Slider(
                    value = (tileColorAlpha.value ?: 100) / 100f,
                    onValueChange = {
                        val newValue = (it.coerceIn(0f, 1f) * 100).roundToInt()
                        tileColorAlpha.value = newValue
                        val format = GridItemFormat(tileColor.value, tileColorAlpha.value, tileOverrideIconPack.value)
                        (onItemAction as CreateOnGridItemInfoActionHandler).viewModel.updateTileFormatUseCase.invoke(
                            selectedItem.uuid,
                            format.copy(tileColorAlpha = newValue)
                        )
                        analytics.logEvent("action_item_change_tile_alpha", null)
                    }
                )
            }
        } else {
            // The icon brings its own background color, so the tile color can't be overridden.
            Banner(
                message = "Accent color override is not supported for Adaptive Icons with a Background.",
                backgroundColor = MaterialTheme.colors.error,
            )
        }

        // Bottom spacing so the last control isn't flush with the sheet edge.
        Spacer(Modifier.padding(bottom = 16.dp))
    }
}
