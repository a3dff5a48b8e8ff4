/*
 * Keeps an in-memory map of posted notifications, grouped by package, in a companion shared by the
 * whole process. The system's connect and disconnect calls set the enabled flag and reset the map.
 * Posts and removals patch the map with atomic updates, and readers only see the read-only
 * StateFlow views.
 */
package io.karn.grid.service

import android.app.Notification.EXTRA_MEDIA_SESSION
import android.app.Notification.EXTRA_TEMPLATE
import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.media.session.MediaSession
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.os.BundleCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Mirrors the posted notifications, by package, while the user lets the launcher read them.
 */
class AppNotificationListenerService : NotificationListenerService() {
    override fun onListenerConnected() {
        super.onListenerConnected()
        enabled.value = true
        // A null activeNotifications counts as none, and each package keeps the order in which the
        // system lists its notifications.
        notifications.value = activeNotifications.orEmpty().groupBy({ it.packageName }, ::toNotification)
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        enabled.value = false
        notifications.value = emptyMap()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val posted = toNotification(sbn)
        // A repost with the same id drops its earlier entry and goes to the end, so each package's
        // list holds one entry per id.
        notifications.update { current ->
            val others = current[sbn.packageName].orEmpty().filter { it.id != posted.id }
            current + (sbn.packageName to others + posted)
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        notifications.update { current ->
            val left = current[sbn.packageName].orEmpty().filter { it.id != sbn.key }
            // A package loses its map key when its last notification goes, so no key in the map
            // ever points to an empty list.
            if (left.isEmpty()) current - sbn.packageName else current + (sbn.packageName to left)
        }
    }

    private fun toNotification(sbn: StatusBarNotification): Notification {
        val extras = sbn.notification.extras
        return Notification(
            sbn.key,
            sbn.packageName,
            sbn.postTime,
            extras.getCharSequence(EXTRA_TITLE),
            extras.getCharSequence(EXTRA_TEXT),
            extras.getString(EXTRA_TEMPLATE),
            BundleCompat.getParcelable(extras, EXTRA_MEDIA_SESSION, MediaSession.Token::class.java),
        )
    }

    companion object {
        private val enabled = MutableStateFlow(false)
        private val notifications = MutableStateFlow<Map<String, List<Notification>>>(emptyMap())

        /** Whether the system has connected the listener, that is, the user granted access. */
        val isEnabled: StateFlow<Boolean> = enabled

        /** The current notifications, by package name, oldest first. */
        val currentNotifications: StateFlow<Map<String, List<Notification>>> = notifications
    }
}
