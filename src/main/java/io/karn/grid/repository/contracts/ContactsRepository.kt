/*
 * Reads the starred contacts from the contacts provider as a flow that sends the list once when
 * collected and again on each change the provider reports. Each read checks the permission and
 * returns an empty list when it is missing, so the same code serves before and after a grant.
 */
package io.karn.grid.repository.contracts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

data class Contact(val id: Long, val name: String, val photoUri: String?)

/**
 * The user's starred contacts, which the contacts tile shows; none without READ_CONTACTS.
 */
class ContactsRepository(private val context: Context) {
    /** Read again whenever the contacts change; a new flow on each read, so a new grant is read at once. */
    val contacts: Flow<List<Contact>> get() = callbackFlow {
        // Runs on the main looper, and each reported change triggers a full new query rather than
        // a partial update.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                trySend(read())
            }
        }
        trySend(read())
        // A failed registration is swallowed, which leaves a flow that only sends the first list.
        runCatching { context.contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer) }
        awaitClose { context.contentResolver.unregisterContentObserver(observer) }
    }

    private fun read(): List<Contact> {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
        if (!granted) return emptyList()
        val projection = arrayOf(
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
        )
        // Selects only starred contacts, ordered by name without regard to case. A null cursor
        // gives an empty list.
        return context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            projection,
            "${ContactsContract.Contacts.STARRED} = ?",
            arrayOf("1"),
            "${ContactsContract.Contacts.DISPLAY_NAME_PRIMARY} COLLATE NOCASE",
        )?.use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    // Columns are read by their position in the projection. A missing name becomes
                    // an empty string, while a missing photo stays null.
                    add(Contact(cursor.getLong(0), cursor.getString(1).orEmpty(), cursor.getString(2)))
                }
            }
        }.orEmpty()
    }
}
