/*
 * Starts an import by launching the activity's backup location chooser with a new request.
 */
package io.karn.grid.ui

import io.karn.grid.feature.main.MainActivity
import io.karn.grid.repository.contracts.BackupImportLocationContract

fun MainViewModel.importBackup(activity: MainActivity) {
    activity.importBackupLocationChooser.launch(BackupImportLocationContract.Request())
}
