package io.karn.grid.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A MutableStateFlow kept in the settings store: it starts at `initial`, takes the stored value
 * once it is read (unless something was assigned first) and writes every assignment back.
 * [fromStored] and [toStored] convert between the flow's value and what is stored.
 */
open class StoredStateFlow<T, S : Any>(
    private val dataStore: SettingsDataStore,
    private val key: Preferences.Key<S>,
    private val state: MutableStateFlow<T>,
    private val scope: CoroutineScope,
    private val fromStored: (S) -> T,
    private val toStored: (T) -> S,
) : MutableStateFlow<T> by state {
    @Volatile
    private var assigned = false

    private val load = scope.launch {
        val stored = dataStore.data.first()[key] ?: return@launch
        if (!assigned) state.value = fromStored(stored)
    }

    override var value: T
        get() = state.value
        set(value) {
            state.value = value
            store()
        }

    override fun compareAndSet(expect: T, update: T): Boolean =
        state.compareAndSet(expect, update).also { if (it) store() }

    private fun store() {
        assigned = true
        // Written once the first read is done, so the two never race; whichever write runs last
        // stores the latest value.
        scope.launch {
            load.join()
            dataStore.edit { it[key] = toStored(state.value) }
        }
    }
}

/**
 * A Boolean, Int, Long, Float or String setting stored under [key].
 */
class PrefStateFlow<T : Any>(
    dataStore: SettingsDataStore,
    key: String,
    initial: T,
    scope: CoroutineScope,
) : StoredStateFlow<T, T>(dataStore, preferencesKey(key, initial), MutableStateFlow(initial), scope, { it }, { it })

/**
 * A setting stored as text under [key], converted with [targetFrom] and [targetTo].
 */
class TransformablePrefStateFlow<T>(
    dataStore: SettingsDataStore,
    key: String,
    initial: T,
    targetFrom: (String) -> T,
    targetTo: (T) -> String,
    scope: CoroutineScope,
) : StoredStateFlow<T, String>(dataStore, stringPreferencesKey(key), MutableStateFlow(initial), scope, targetFrom, targetTo)

/**
 * A setting stored as JSON: by default under its type's serial name and starting from an empty
 * JSON object, which fits a map or a class whose fields all have defaults.
 */
class SerializablePrefStateFlow<T>(
    dataStore: SettingsDataStore,
    serializer: Json,
    deserializer: KSerializer<T>,
    scope: CoroutineScope,
    key: String = deserializer.descriptor.serialName,
    initial: T = serializer.decodeFromString(deserializer, "{}"),
) : StoredStateFlow<T, String>(
    dataStore,
    stringPreferencesKey(key),
    MutableStateFlow(initial),
    scope,
    { serializer.decodeFromString(deserializer, it) },
    { serializer.encodeToString(deserializer, it) },
)

@Suppress("UNCHECKED_CAST")
private fun <T : Any> preferencesKey(name: String, initial: T): Preferences.Key<T> = when (initial) {
    is Boolean -> booleanPreferencesKey(name)
    is Int -> intPreferencesKey(name)
    is Long -> longPreferencesKey(name)
    is Float -> floatPreferencesKey(name)
    is String -> stringPreferencesKey(name)
    else -> throw IllegalArgumentException("No preference type for ${initial::class}")
} as Preferences.Key<T>
