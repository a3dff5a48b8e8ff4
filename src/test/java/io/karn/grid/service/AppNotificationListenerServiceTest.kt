/*
 * Posts a notification to the listener service, checks that the companion's currentNotifications
 * map lists it under its package, then removes it and checks that the package entry is gone.
 */
package io.karn.grid.service

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppNotificationListenerServiceTest {
    @Test
    fun aPostedNotificationIsListedUntilItIsRemoved() {
        // setupService creates the service and runs its onCreate.
        val service = Robolectric.setupService(AppNotificationListenerService::class.java)
        val notification = Notification.Builder(ApplicationProvider.getApplicationContext(), "codes")
            .setContentTitle("Bank")
            .setContentText("Your code is 123456")
            .build()
        @Suppress("DEPRECATION")
        val posted = StatusBarNotification("com.example.bank", "com.example.bank", 7, null, 0, 0, 0, notification, Process.myUserHandle(), 1_000L)

        service.onNotificationPosted(posted)
        // The package maps to a list, and it holds exactly this one notification.
        val listed = AppNotificationListenerService.currentNotifications.value["com.example.bank"]!!.single()
        assertEquals("Bank" to "Your code is 123456", listed.title.toString() to listed.body.toString())
        // Each listed entry is identified by the StatusBarNotification's key.
        assertEquals(posted.key, listed.id)

        service.onNotificationRemoved(posted)
        // Removing the package's only notification removes the package's entry entirely rather
        // than leaving an empty list.
        assertNull(AppNotificationListenerService.currentNotifications.value["com.example.bank"])
    }
}
