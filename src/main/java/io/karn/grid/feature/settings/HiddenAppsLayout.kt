/*
 * Lists every app from viewModel.allApplications with a checkmark that mirrors its isHidden flag.
 * A tap launches toggleAppVisibility on the view model's worker scope with the opposite of the
 * flag shown. The checkmark changes only when allApplications emits an updated list.
 */
package io.karn.grid.feature.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Checkmark
import io.karn.grid.core.designsystem.component.Subtitle
import io.karn.grid.core.designsystem.component.TextOption
import io.karn.grid.ui.MainViewModel
import io.karn.grid.ui.toggleAppVisibility
import kotlinx.coroutines.launch

/**
 * Every app, checked when it is hidden from the app list; a tap hides or shows it.
 */
@Composable
fun HiddenAppsLayout(viewModel: MainViewModel, onBackClick: () -> Unit) {
    val applications by viewModel.allApplications.collectAsState()
    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        SheetTitle("Hidden apps", onBackClick)
        Subtitle("Checked apps stay out of the app list")
        // Each row holds the application as it was at composition. Two taps before the list
        // updates therefore both ask for the same new state.
        applications.forEach { application ->
            TextOption(
                label = application.label,
                trailingContent = { Checkmark(checked = application.isHidden) },
                onClick = {
                    viewModel.viewModelWorkerScope.launch { viewModel.toggleAppVisibility(application, !application.isHidden) }
                },
            )
        }
    }
}
