package io.karn.grid.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile

// DataStore allows one active instance per file, so every SettingsDataStore of a file shares it.
private val stores = HashMap<String, DataStore<Preferences>>()

private fun settingsStore(context: Context): DataStore<Preferences> {
    val file = context.applicationContext.preferencesDataStoreFile("settings")
    return synchronized(stores) { stores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } } }
}

/**
 * The launcher's settings file.
 */
class SettingsDataStore(context: Context) : DataStore<Preferences> by settingsStore(context)
