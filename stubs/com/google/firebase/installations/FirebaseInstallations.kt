// Stand-in for Firebase Installations: the served library can't start without a Firebase project
// (FirebaseApp with its options). Only the member the app calls: an installation id, made once per
// process.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstallations private constructor() {
    private val installationId = UUID.randomUUID().toString()

    val id: Task<String>
        get() = Tasks.forResult(installationId)

    companion object {
        private val defaultInstance by lazy { FirebaseInstallations() }

        @JvmStatic
        fun getInstance(): FirebaseInstallations = defaultInstance
    }
}
