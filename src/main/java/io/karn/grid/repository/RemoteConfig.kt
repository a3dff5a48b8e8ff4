/*
 * Keeps a shared state flow holding the installation id and two feature flags read from Firebase
 * Remote Config. Both collectors run on a single-threaded scope: one logs each state change, and
 * the other fetches and publishes new values. A refresh runs once at startup and again whenever
 * the refresh channel receives a signal, which the real-time config listener sends on each update.
 */
package io.karn.grid.repository

import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfigSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class RemoteConfig {
  /**
   * Until the first successful fetch, the id is blank and both flags are false, so collectors see
   * these defaults first.
   */
  val state = MutableStateFlow(RemoteConfigData("", false, false))
  val refreshChannel = Channel<Unit>(Channel.CONFLATED)

  init {
    val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    // Log state changes for debugging
    state.onEach { Timber.d("RemoteConfig updated: $it") }.launchIn(scope)

    // Refresh once on start and then whenever a refresh is requested, debounced
    refreshChannel
      .receiveAsFlow()
      .onStart { emit(Unit) }
      .buffer(Channel.CONFLATED)
      .debounce(5000)
      .onEach {
        val remote = FirebaseRemoteConfig.getInstance()
        // A failed fetch (offline, throttled) is logged and keeps the previous state; later
        // refreshes still run.
        try { coroutineScope {
          val fetchDeferred = async { remote.fetchAndActivate().await() }
          val idDeferred = async { FirebaseInstallations.getInstance().id.await() }

          // awaitAll keeps argument order, so the second result is the installation id and the
          // fetch result is dropped.
          val (_, result) = awaitAll(fetchDeferred, idDeferred)
          val installationId = result as? String
          // A blank id leaves the state unchanged instead of publishing an empty id.
          if (installationId.isNullOrBlank()) return@coroutineScope

          state.update {
            RemoteConfigData(
              installationId,
              remote.getBoolean("enable_ai_assistant"),
              remote.getBoolean("enable_referral_promotion"),
            )
          }
        } } catch (e: Exception) {
          Timber.v(e)
        }
      }
      .launchIn(scope)

    FirebaseRemoteConfig.getInstance().run {
      setConfigSettingsAsync(
        remoteConfigSettings {
          // Within 3600 seconds of the last fetch, fetchAndActivate may reuse cached values.
          minimumFetchIntervalInSeconds = 3600
        },
      )
      addOnConfigUpdateListener(
        object : ConfigUpdateListener {
          override fun onUpdate(configUpdate: ConfigUpdate) {
            // trySend never suspends on a conflated channel, so repeated updates merge into one
            // pending refresh.
            refreshChannel.trySend(Unit)
          }

          override fun onError(error: FirebaseRemoteConfigException) {
            Timber.v(error)
          }
        },
      )
    }
  }
}
