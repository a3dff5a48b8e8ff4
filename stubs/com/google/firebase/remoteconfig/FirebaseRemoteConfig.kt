// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
// serves and which needs a Firebase project. Only the members the app calls. The flags come from a
// local source a run can set: the system property "remoteconfig.<key>" ("true" or "false"), read
// on every fetchAndActivate(); a key that isn't set reads as false.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseRemoteConfig private constructor() {
    private val active = ConcurrentHashMap<String, Boolean>()
    private val listeners = CopyOnWriteArrayList<ConfigUpdateListener>()

    /** Activates the values the local source holds now; true when any of them changed. */
    fun fetchAndActivate(): Task<Boolean> {
        val fetched = System.getProperties().stringPropertyNames()
            .filter { it.startsWith(PREFIX) }
            .associate { it.removePrefix(PREFIX) to System.getProperty(it).toBoolean() }
        val changed = fetched.filter { (key, value) -> active[key] != value }.keys + (active.keys - fetched.keys)
        active.keys.retainAll(fetched.keys)
        active.putAll(fetched)
        if (changed.isNotEmpty()) listeners.forEach { it.onUpdate(ConfigUpdate(changed)) }
        return Tasks.forResult(changed.isNotEmpty())
    }

    fun getBoolean(key: String): Boolean = active[key] ?: false

    /** Every fetch reads the local source afresh, so there is no fetch interval to keep. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun addOnConfigUpdateListener(listener: ConfigUpdateListener): ConfigUpdateListenerRegistration {
        listeners += listener
        return ConfigUpdateListenerRegistration { listeners -= listener }
    }

    companion object {
        private const val PREFIX = "remoteconfig."
        private val defaultInstance by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = defaultInstance
    }
}

class ConfigUpdate(val updatedKeys: Set<String>)

interface ConfigUpdateListener {
    fun onUpdate(configUpdate: ConfigUpdate)
    fun onError(error: FirebaseRemoteConfigException)
}

fun interface ConfigUpdateListenerRegistration {
    fun remove()
}

class FirebaseRemoteConfigException(message: String) : Exception(message)

data class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long)

class FirebaseRemoteConfigSettingsBuilder {
    var minimumFetchIntervalInSeconds: Long = 0
}

fun remoteConfigSettings(init: FirebaseRemoteConfigSettingsBuilder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettingsBuilder().apply(init).let { FirebaseRemoteConfigSettings(it.minimumFetchIntervalInSeconds) }
