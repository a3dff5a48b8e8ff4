/*
 * Starts an export by launching the activity's backup location chooser with a new request.
 */
package io.karn.grid.ui

import io.karn.grid.feature.main.MainActivity
import io.karn.grid.repository.contracts.BackupExportLocationContract

fun MainViewModel.exportBackup(activity: MainActivity) {
    activity.exportBackupLocationChooser.launch(BackupExportLocationContract.Request())
}
