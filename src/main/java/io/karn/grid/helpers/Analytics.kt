package io.karn.grid.helpers

import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

/**
 * The app's analytics, where screens log their events and user properties.
 */
val analytics = Firebase.analytics
