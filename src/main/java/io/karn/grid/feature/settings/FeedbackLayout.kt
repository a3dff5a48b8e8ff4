package io.karn.grid.feature.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Paragraph
import io.karn.grid.core.designsystem.component.SimpleButton
import io.karn.grid.helpers.FeedbackReportException
import io.karn.grid.ui.MainViewModel
import timber.log.Timber

/**
 * A note to the developers, sent through the app's crash reporting as a FeedbackReportException.
 * An empty note sends nothing.
 */
@Composable
fun FeedbackLayout(viewModel: MainViewModel, onBackClick: () -> Unit) {
    var text by remember { mutableStateOf("") }
    Column(modifier = Modifier.padding(bottom = 16.dp)) {
        SheetTitle("Feedback", onBackClick)
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            // A placeholder, not a label: a label blends subtitle1 (letter spacing in sp) into the
            // theme's caption (in em), which Compose can't do.
            placeholder = { Text("What should we know?") },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        )
        SimpleButton(
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colors.primary,
            enabled = text.isNotBlank(),
            onClick = {
                Timber.e(FeedbackReportException(), text.trim())
                text = ""
                onBackClick()
            },
        ) {
            Paragraph(text = "Send", modifier = Modifier.padding(12.dp))
        }
    }
}
