/*
 * Two document-picker contracts for backups, both limited to zip files. One asks where to create a
 * backup and suggests a file name, the other asks for an existing backup. Both turn the picker's
 * answer into a BackupLocation through the same helper.
 */
package io.karn.grid.repository.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

private const val BACKUP_TYPE = "application/zip"

/** [data] is the chosen document, or null when nothing was chosen. */
data class BackupLocation(val data: Uri?)

/**
 * A result other than RESULT_OK, or an answer with no intent, gives null data, so a cancel is
 * never taken for a choice.
 */
private fun backupLocation(resultCode: Int, intent: Intent?) =
    BackupLocation(intent?.data.takeIf { resultCode == Activity.RESULT_OK })

/**
 * Asks where to write a new backup.
 */
class BackupExportLocationContract : ActivityResultContract<Any?, BackupLocation>() {
    class Request

    override fun createIntent(context: Context, input: Any?): Intent =
        Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(BACKUP_TYPE)
            .putExtra(Intent.EXTRA_TITLE, "grid-backup.zip")

    override fun parseResult(resultCode: Int, intent: Intent?) = backupLocation(resultCode, intent)
}

/**
 * Asks for the backup to restore.
 */
class BackupImportLocationContract : ActivityResultContract<Any?, BackupLocation>() {
    class Request

    override fun createIntent(context: Context, input: Any?): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(BACKUP_TYPE)

    override fun parseResult(resultCode: Int, intent: Intent?) = backupLocation(resultCode, intent)
}
