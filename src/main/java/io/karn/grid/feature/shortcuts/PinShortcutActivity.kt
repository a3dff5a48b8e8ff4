/*
 * Handles a launcher request to pin a shortcut by adding it to the grid as a 1x1 item through the
 * application's main view model, accepting the request, opening MainActivity and finishing. Below
 * API 26 it only shows a toast. Permission results are passed to a callback stored in
 * Sentry.receivers under the request code.
 */
package io.karn.grid.feature.shortcuts

import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.ui.unit.IntSize
import androidx.core.content.ContextCompat
import io.karn.grid.feature.main.MainActivity
import io.karn.grid.ui.MainApplication
import io.karn.sentry.Sentry
import timber.log.Timber

/**
 * Handles a request to pin a shortcut by adding it to the grid.
 *
 * Pinning requires Android 8.0+.
 */
class PinShortcutActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate() called with: savedInstanceState = $savedInstanceState, intent = ${intent.toUri(0)}")

        // The pin request is read with getPinItemRequest, which needs API 26, so older versions
        // fall through to the toast.
        if (Build.VERSION.SDK_INT >= 26) {
            intent?.let { safeIntent ->
                ContextCompat.getSystemService(this, LauncherApps::class.java)?.getPinItemRequest(safeIntent)?.let { request ->
                    request.shortcutInfo?.let { shortcut ->
                        (this.application as MainApplication).mainViewModel.addShortcutUseCase.invoke(
                            IntSize(1, 1),
                            shortcut.shortLabel?.toString() ?: "",
                            packageName = shortcut.`package`,
                            shortcut.id
                        )
                        // The request is accepted only after the shortcut is added. If the intent,
                        // service, request or shortcutInfo is null, nothing is added or accepted,
                        // but MainActivity still opens.
                        request.accept()
                    }
                }
            }
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // Returning here keeps the failure toast from showing on API 26 and above.
            return
        }

        Toast.makeText(this, "Unable to pin shortcut", Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Notify the receiver registered for this request code, if any.
        if (grantResults.isNotEmpty()) {
            // remove takes the callback out of the map, so each registered callback runs at most
            // once, and only the first grant result decides the Boolean.
            Sentry.receivers.remove(requestCode)?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }
}
