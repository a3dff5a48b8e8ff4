/*
 * Responds to a watched setting change by re-reading the 24-hour preference, passing it to
 * set24Hour, then calling onTimeChanged; both onChange overloads do the same. The null Handler
 * means callbacks arrive on a binder thread.
 */
package io.karn.grid.ui.component

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.text.format.DateFormat

class FormatChangeObserver(
    private val set24Hour: (Boolean) -> Unit,
    private val context: Context,
    private val onTimeChanged: () -> Unit,
) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        set24Hour(DateFormat.is24HourFormat(context))
        onTimeChanged()
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        set24Hour(DateFormat.is24HourFormat(context))
        onTimeChanged()
    }
}
