/*
 * Turns sync requests into assistant results built from the device's current notifications, gated
 * by a stored on/off preference. While the assistant is enabled, each signal sent on requestSync
 * captures the API key, the active notifications and the clock, and renders them into a prompt.
 * After a five-second quiet period the prompt goes to Gemini.apiService. The first text part of
 * the reply is decoded as AssistantUseCaseData, and each extracted code or tracking number is
 * matched back to its source notification. Sends on requestSync suspend until an enabled collector
 * of invoke() receives them.
 */
package io.karn.grid.domain.assistant

import android.util.Log

import io.karn.grid.feature.assistant.network.Content
import io.karn.grid.feature.assistant.network.Gemini
import io.karn.grid.feature.assistant.network.GeminiApiRequest
import io.karn.grid.feature.assistant.network.GenerationConfig
import io.karn.grid.feature.assistant.network.Parts
import io.karn.grid.repository.PrefStateFlow
import io.karn.grid.service.AppNotificationListenerService

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.serialization.json.Json

import timber.log.Timber

class AssistantUseCase(
    val json: Json,
    enableAssistant: PrefStateFlow<Boolean>,
    geminiApiKey: PrefStateFlow<String>,
) {
    /**
     * Typed as StateFlow so callers see only the read side of the preference flows.
     */
    val enableAssistant: StateFlow<Boolean> = enableAssistant
    val geminiApiKey: StateFlow<String> = geminiApiKey
    /**
     * Rendezvous channel with no buffer: each send waits until the enabled pipeline takes it, and
     * receiveAsFlow hands each signal to only one collector.
     */
    val requestSync: Channel<Unit> = Channel()

    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
    operator fun invoke() = enableAssistant.flatMapLatest { enabled ->
        if (enabled) {
            requestSync.receiveAsFlow()
                .mapLatest {
                    // The key, notifications and time are read when the request arrives, not when
                    // the query later runs.
                    val geminiApiKey = geminiApiKey.value
                    val currentNotifications = AppNotificationListenerService.currentNotifications.value
                    val systemDateTime = System.currentTimeMillis()

                    // Notifications from all packages are merged into one list of JSON-like object
                    // strings, which the prompt joins with commas inside brackets.
                    val jsonNotifications = currentNotifications.entries.map { entry ->
                        val packageName = entry.key
                        val notifications = entry.value
                        notifications.map { notification ->
                            """
                                { "notification_id": "${notification.id}", "title": "${notification.title}", "text": "${notification.body}" }
                            """.trimIndent()
                        }
                    }.flatten()

                    val prompt = """
                    You are an assistant named Spark, you're role is to keep the user informed on their day-to-day agenda and provide useful information for the user when make a query. Some additional data is provided below:

                    System data:
                    - The current epoch millis is $systemDateTime

                    Active notifications:
                    [${jsonNotifications.joinToString(",")}]
                    - If there are any two-factor codes in the notifications or if there are any parcels, extract these out and return them.
                    - Two factor codes usually digits that are 4-6 digits long.
                    - Tracking codes from shipping vendors such as USPS, Fedex, and UPS.

                    Reminders:
                    []

                    Summarize any notifications that aren't two-factor codes or parcel tracking numbers.

                    Use this JSON schema:
                    
                    TwoFactorCode = {'notification_id': str, 'code': str}
                    ParcelTrackingNumber = {'notification_id': str, 'tracking_number': str}
                    NotificationsSummary = list[str]
                    ExtractedData = {'two_factor_codes': list[TwoFactorCode], 'parcel_tracking_numbers': list[ParcelTrackingNumber], 'summary': NotificationsSummary}}
                    Return: ExtractedData
                    """.trimIndent()

                    // The snapshot travels as a Triple so the query stage matches results against
                    // the same notifications the prompt described. debounce(5000L) forwards a
                    // snapshot only after five seconds with no newer request. For example,
                    // requests at 0s and 3s yield a single query built from the 3s snapshot and
                    // sent at about 8s.
                    Triple(geminiApiKey, prompt, currentNotifications)
                }
                .debounce(5000L)
                .mapLatest { (apiKey, prompt, notifications) ->
                    try {
                        // This stage uses mapLatest, so a newer snapshot arriving while this call
                        // is suspended cancels it and starts over.
                        val response = Gemini.apiService.query(
                            apiKey,
                            GeminiApiRequest(
                                listOf(
                                    Content(
                                        arrayListOf(
                                            Parts(prompt),
                                        ),
                                    ),
                                ),
                                GenerationConfig(),
                            ),
                        )
                        // Candidates without content contribute no parts, and parts without text
                        // are then skipped.
                        val parts = response.candidates.flatMap { it.content?.parts ?: emptyList() }
                        val jsonBody = parts.mapNotNull { it.text }
                        Log.w("TAG", "jsonBody: ${jsonBody.size} parts")
                        // Only the first text part is decoded. An empty reply or malformed JSON
                        // throws here and ends as Failed.
                        val result = json.decodeFromString(AssistantUseCaseData.serializer(), jsonBody.first())

                        // Sorting by timestamp means find picks the oldest notification when
                        // several share an id.
                        val sortedNotifications = notifications.values.flatten()
                            .sortedBy { it.timestamp }

                        // Pair each extracted item with the notification it was taken from.
                        val mappedTwoFactorCodes = result.twoFactorCodes.mapNotNull { code ->
                            val notificationForCode = sortedNotifications.find { it.id == code.notificationId }
                            // Items whose notification_id matches no current notification are
                            // dropped. For example, a code the model attributes to an unknown id
                            // yields no pair.
                            if (notificationForCode != null) {
                                notificationForCode to code
                            } else {
                                null
                            }
                        }

                        val mappedParcelTrackingNumbers = result.parcelTrackingNumbers.mapNotNull { number ->
                            val notificationForCode = sortedNotifications.find {
                                it.id == number.notificationId
                            }
                            if (notificationForCode != null) {
                                notificationForCode to number
                            } else {
                                null
                            }
                        }

                        // The summary passes through unchanged, while codes and tracking numbers
                        // carry their matched notification.
                        Response.Success(
                            ResolvedAssistantUseCaseData(
                                summary = result.summary,
                                twoFactorCodes = mappedTwoFactorCodes,
                                parcelTrackingNumbers = mappedParcelTrackingNumbers,
                            ),
                        )
                    } catch (t: Exception) {
                        // Exceptions from the network call, decoding or matching are logged with
                        // Timber and mapped to Failed.
                        Timber.w(t, "Unable to complete API query for user")
                        Response.Failed
                    }
                }
        } else {
            // Emits a single Disabled value. requestSync is not read in this state, so sends wait.
            flowOf(Response.Disabled)
        }
    }

    /**
     * Outcomes emitted by invoke(): Disabled while the preference is off, Failed when a query
     * throws, and Success with the resolved data.
     */
    sealed class Response {
        data object Disabled : Response()
        data object Failed : Response()
        data class Success(val result: ResolvedAssistantUseCaseData) : Response()
    }
}
