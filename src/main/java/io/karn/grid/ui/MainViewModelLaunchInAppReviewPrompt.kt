/*
 * Asks the Play review service for review info, then shows its review flow over the given activity
 * and suspends until that task completes.
 */
package io.karn.grid.ui

import android.app.Activity

import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

import kotlinx.coroutines.tasks.await

internal suspend fun MainViewModel.launchInAppReviewPrompt(activity: Activity) {
    val context = activity.applicationContext ?: activity
    val reviewManager = ReviewManagerFactory.create(context)
    // Throws if the review info request fails, so no flow is launched.
    val reviewInfo: ReviewInfo = reviewManager.requestReview()
    reviewManager.launchReviewFlow(activity, reviewInfo).await()
}
