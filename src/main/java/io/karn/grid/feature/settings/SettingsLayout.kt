/*
 * Builds the settings sheet as one scrolling column, grouped by subtitles. Most options read a
 * value collected from the view model and write it back on tap. Theme, accent colour, alpha and
 * radius go through a remembered MainViewModelWallpaperManager. Toggles and some other options
 * write the view model's flows directly. Column counts and the accent colour depend on whether a
 * subscription is active. Other sheets open through LocalOnGridAction or the caller's callbacks,
 * and backup and restore opens inline.
 */
package io.karn.grid.feature.settings

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Banner
import io.karn.grid.core.designsystem.component.Checkmark
import io.karn.grid.core.designsystem.component.RadioButton
import io.karn.grid.core.designsystem.component.Slider
import io.karn.grid.core.designsystem.component.Subtitle
import io.karn.grid.core.designsystem.component.TextOption
import io.karn.grid.feature.main.ActiveBottomSheetContent
import io.karn.grid.feature.main.BackupAndRestoreLayout
import io.karn.grid.feature.main.LocalMainActivity
import io.karn.grid.feature.main.LocalOnGridAction
import io.karn.grid.feature.personalization.SelectAccentColor
import io.karn.grid.repository.ActiveSubscription
import io.karn.grid.repository.AppIconRepository
import io.karn.grid.repository.PrefStateFlow
import io.karn.grid.ui.MainViewModel
import io.karn.grid.ui.MainViewModelWallpaperManager
import io.karn.grid.ui.exportBackup
import io.karn.grid.ui.importBackup

/**
 * Each pair holds the stored theme value and its label. A radio row is selected when the collected
 * theme equals the first value.
 */
private val themes = listOf("default" to "Follow the system", "light" to "Light", "dark" to "Dark")
/**
 * These are the column counts offered. Their rows can be tapped only while a subscription is
 * active.
 */
private val columnCounts = listOf(4, 5, 6, 7, 8)

/**
 * Every setting the launcher stores, each read from and written to the view model, with the way
 * to the other sheets.
 */
@Composable
fun SettingsLayout(
    viewModel: MainViewModel,
    onWallpaperClick: () -> Unit,
    onWidgetsClick: () -> Unit,
    onTryProClick: () -> Unit,
    enableNotificationBadges: () -> Unit,
    onBackClick: () -> Unit,
) {
    val context = LocalContext.current
    // This can be null. The backup section below is then never shown, even after it is toggled on.
    val activity = LocalMainActivity.current
    val gridAction = LocalOnGridAction.current
    val settings = remember(viewModel) { MainViewModelWallpaperManager(viewModel) }
    val theme by viewModel.theme.collectAsState()
    val accentColor by viewModel.themeAccentColor.collectAsState()
    val tileAlpha by viewModel.tileAlpha.collectAsState()
    val tileRadius by viewModel.tileRadius.collectAsState()
    val columnCount by viewModel.tileColumnCount.collectAsState()
    val iconPack by viewModel.selectedIconPack.collectAsState()
    val apiKey by viewModel.geminiApiKey.collectAsState()
    val enableAssistant by viewModel.enableAssistant.collectAsState()
    val hasNotificationsPermission by viewModel.hasNotificationsPermission.collectAsState()
    // Only the first component, the subscription, is destructured. Store availability is ignored
    // here.
    val (subscription) = viewModel.purchases.collectAsState().value
    // Both Pro and EarlyAccess count as having a subscription.
    val hasSubscription = subscription !is ActiveSubscription.None
    // This is remembered without a key, so icon packs are listed once while the sheet stays in
    // composition. A pack installed meanwhile appears only after the sheet is composed again.
    val iconPacks = remember { AppIconRepository.listIconPacks(context) }
    var showBackup by remember { mutableStateOf(false) }

    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        SheetTitle("Settings", onBackClick)

        Subtitle("Theme")
        themes.forEach { (value, label) ->
            TextOption(label = label, trailingContent = { RadioButton(selected = theme == value, onClick = null) }) {
                settings.onThemeChanged(value)
            }
        }
        SelectAccentColor(accentColor, hasSubscription, false) { settings.onAccentColorChanged(it) }

        Subtitle("Tiles")
        // For example, an alpha of 0.355 shows as (35.5).toInt() = 35%, because toInt truncates.
        Text("Tile alpha: ${(tileAlpha * 100).toInt()}%", modifier = Modifier.padding(horizontal = 16.dp))
        Slider(value = tileAlpha, onValueChange = settings::onAlphaChanged, modifier = Modifier.padding(horizontal = 16.dp))
        Text("Tile radius: $tileRadius", modifier = Modifier.padding(horizontal = 16.dp))
        // The slider gets tileRadius / 6, so a radius of 3 sits at 0.5. onRadiusChanged receives
        // the raw slider value, not a radius.
        Slider(value = tileRadius / 6f, onValueChange = settings::onRadiusChanged, modifier = Modifier.padding(horizontal = 16.dp))
        Toggle("Show labels", viewModel.showLabels)
        Toggle("Lock the grid", viewModel.isGridLocked)
        Toggle("Live notifications on tiles", viewModel.showLiveNotificationsOnTiles)
        Toggle("Contacts on tiles", viewModel.showContactsOnTiles)
        // This row appears only while the notifications permission is missing. The caller decides
        // what enabling involves.
        if (!hasNotificationsPermission) TextOption(label = "Enable notification badges", onClick = enableNotificationBadges)

        Subtitle("Columns")
        // The column rows are still drawn without a subscription, but disabled, so the current
        // count stays visible.
        if (!hasSubscription) Banner(message = "More or fewer columns come with Pro.")
        columnCounts.forEach { count ->
            TextOption(
                label = "$count columns",
                enabled = hasSubscription,
                trailingContent = { RadioButton(selected = columnCount == count, onClick = null) },
            ) { viewModel.setTileColumnCount(count) }
        }

        Subtitle("Icon pack")
        iconPacks.forEach { (pack, label) ->
            TextOption(label = label, trailingContent = { RadioButton(selected = iconPack == pack, onClick = null) }) {
                // This writes the chosen pack straight to the view model, which makes the radio
                // selection follow.
                viewModel.selectedIconPack.value = pack
            }
        }

        Subtitle("App list")
        Toggle("Group by first letter", viewModel.showGrouping)
        TextOption(label = "Hidden apps") { gridAction?.onShowBottomSheet(ActiveBottomSheetContent.HiddenApps) }

        Subtitle("Assistant")
        Toggle("Enable the assistant", viewModel.enableAssistant)
        // The key field appears only while the assistant is on. The stored key is kept when the
        // field is hidden.
        if (enableAssistant) {
            // Every edit is trimmed before it is stored, so a space typed at either end is dropped
            // at once. The password transformation masks the key on screen.
            OutlinedTextField(
                value = apiKey,
                onValueChange = { viewModel.geminiApiKey.value = it.trim() },
                // A placeholder, not a label: a label blends subtitle1 (letter spacing in sp) into the
                // theme's caption (in em), which Compose can't do.
                placeholder = { Text("Gemini API key") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
            )
        }

        Subtitle("More")
        TextOption(label = "Wallpaper", onClick = onWallpaperClick)
        TextOption(label = "Widgets", onClick = onWidgetsClick)
        TextOption(label = "Tile overrides") { gridAction?.onShowBottomSheet(ActiveBottomSheetContent.TileOverrides) }
        // This toggles the inline backup section, so a second tap hides it again.
        TextOption(label = "Backup and restore") { showBackup = !showBackup }
        if (showBackup && activity != null) {
            BackupAndRestoreLayout(
                export = { viewModel.exportBackup(activity) },
                import = { viewModel.importBackup(activity) },
                onDismiss = { showBackup = false },
            )
        }
        TextOption(label = "Feedback") { gridAction?.onShowBottomSheet(ActiveBottomSheetContent.Feedback) }
        TextOption(label = "Try Pro", onClick = onTryProClick)
        TextOption(label = "Set as default launcher") {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when LocalContext is not an
            // Activity.
            context.startActivity(Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

/**
 * Draws a checkmark row bound to one Boolean PrefStateFlow. A tap writes the opposite of the value
 * last collected.
 */
@Composable
private fun Toggle(label: String, setting: PrefStateFlow<Boolean>) {
    val checked by setting.collectAsState()
    TextOption(label = label, trailingContent = { Checkmark(checked = checked) }) {
        setting.value = !checked
    }
}
