/*
 * Shows a bordered, clickable referral card; tapping it captures a screenshot through the supplied
 * suspend function, writes it as a PNG into the app cache and opens the system share chooser for
 * it. The click launches a coroutine in the composition's scope, and a remembered flag blocks
 * further clicks until that coroutine finishes, however it ends. A click does nothing when
 * LocalActivity provides no activity.
 */
package io.karn.grid.feature.pro

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import io.karn.grid.core.designsystem.common.TwoItemRow
import io.karn.grid.feature.main.LocalActivity
import io.karn.grid.helpers.analytics
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.launch

@Composable
fun GridReferralUpsell(
    modifier: Modifier,
    getScreenshot: suspend () -> Bitmap?
) {
    // The cast is nullable, so a missing activity turns the click into a no-op rather than a
    // crash.
    val activity = LocalActivity.current as ComponentActivity?
    val scope = rememberCoroutineScope()
    // Remembered across recompositions so the card stays disabled while a share is in progress,
    // which prevents overlapping captures from rapid taps.
    val isEnabled = remember { mutableStateOf(true) }

    // Border and clip use the same 3.dp rounded shape, so the ripple from clickable stays inside
    // the drawn outline.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.onBackground.copy(alpha = 0.02f))
            .border(
                width = 1.dp,
                color = LocalContentColor.current.copy(alpha = 0.1f),
                shape = RoundedCornerShape(3.dp)
            )
            .clip(RoundedCornerShape(3.dp))
            .clickable(
                enabled = isEnabled.value,
                onClick = {
                    if (activity != null) {
                        scope.launch {
                            // Cleared inside the coroutine rather than before launch, and restored
                            // only by the completion handler below.
                            isEnabled.value = false
                            // A null screenshot ends the coroutine before any file is touched; the
                            // completion handler still re-enables the card.
                            val capture = getScreenshot.invoke() ?: return@launch
                            val context: Context = activity

                            val sharedFolder: File = File(context.cacheDir, "shared")
                            // The mkdirs result is ignored: it returns false when the folder
                            // already exists, which is the normal case after the first share.
                            sharedFolder.mkdirs()
                            // A fixed name means each share overwrites the previous image instead
                            // of filling the cache.
                            val sharedFile: File = File(sharedFolder, "grid_launcher_homescreen.png")
                            // use closes the stream even if compress throws; PNG is lossless, so
                            // the quality value of 100 has no effect.
                            FileOutputStream(
                                sharedFile
                            ).use { stream -> capture.compress(Bitmap.CompressFormat.PNG, 100, stream) }

                            // FileProvider only resolves this file if the authority matches a
                            // provider declared for the app whose paths include the cache "shared"
                            // folder; otherwise it throws IllegalArgumentException.
                            val grantedUri = FileProvider.getUriForFile(
                                context,
                                "example.launcher.fileprovider",
                                sharedFile
                            )

                            val imageShareIntent = Intent(Intent.ACTION_SEND)
                            // Without this grant the receiving app could not open the content URI.
                            imageShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // FileProvider reports the MIME type from the file extension, so this
                            // resolves to an image type for the .png file.
                            imageShareIntent.setDataAndType(grantedUri, context.contentResolver.getType(grantedUri))
                            imageShareIntent.putExtra(Intent.EXTRA_STREAM, grantedUri)
                            context.startActivity(Intent.createChooser(imageShareIntent, "Share"))
                            // Logged only after the chooser has started, so an early return or an
                            // exception in an earlier step skips the event.
                            analytics.logEvent("share_referral_clicked", null)
                        }
                            .invokeOnCompletion {
                                isEnabled.value = true
                            }
                    }
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The icon is passed as the row's trailing content lambda.
        TwoItemRow(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .padding(12.dp),
            title = "Get two (2) months free!",
            subtitle = "Share a screenshot of your homescreen to Reddit, X, Threads, or Bluesky and send your public post to referrals@mail.example to redeem!"
        ) {
            GridReferralUpsellIcon()
        }
    }
}
