/*
 * Delivers a notification containing a code to the notification listener service and points the
 * assistant's network client at a local server. It then checks that a sync request is refused
 * while the assistant is off. Once a key is set and the assistant is enabled, the sync must yield
 * that code, paired with the notification's key. The server is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package io.karn.grid.domain.assistant

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import io.karn.grid.feature.assistant.network.Gemini
import io.karn.grid.service.AppNotificationListenerService
import io.karn.grid.testing.FreshViewModelFactoryRule
import io.karn.grid.testing.app
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.gemini.GeminiStandInServer

@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    @get:Rule
    val freshFactory = FreshViewModelFactoryRule()

    @Test
    fun aSyncBringsBackTheCodeOfAPostedNotificationOnlyWhileTheAssistantIsOn(): Unit = runBlocking {
        val server = GeminiStandInServer.start()
        // The client talks to the port the local server picked at start.
        Gemini.baseUrl = "http://127.0.0.1:${server.address.port}/"
        try {
            val notification = Notification.Builder(app, "codes").setContentTitle("Bank").setContentText("Your code is 482913").build()
            // The key Android derives from this notification's fields is what the result must
            // carry back as its id.
            @Suppress("DEPRECATION")
            val posted = StatusBarNotification("com.example.bank", "com.example.bank", 7, null, 0, 0, 0, notification, Process.myUserHandle(), 1_000L)
            // The service is created by Robolectric and handed the notification directly.
            Robolectric.setupService(AppNotificationListenerService::class.java).onNotificationPosted(posted)
            val viewModel = app.mainViewModel

            // Off, nothing takes the request, so nothing is sent.
            assertTrue(viewModel.assistantUseCase.requestSync.trySend(Unit).isFailure)

            viewModel.geminiApiKey.value = "test-key"
            viewModel.enableAssistant.value = true
            // send suspends until something takes the request, so the timeout fails the test if
            // the assistant never starts listening.
            withTimeout(5_000) { viewModel.assistantUseCase.requestSync.send(Unit) }
            // The network round trip gets a longer bound; the wait ends at the first state that
            // holds any code.
            val result = withTimeout(20_000) { viewModel.assistantState.first { it.twoFactorCodes.isNotEmpty() } }

            assertEquals("482913", result.twoFactorCodes.single().second.code)
            // The first element of each pair identifies the source notification by its key.
            assertEquals(posted.key, result.twoFactorCodes.single().first.id)
        } finally {
            server.stop(0)
        }
    }
}
