// Stand-in for Play's review-ktx (not served here; the review library itself is): the suspending
// form of ReviewManager.requestReviewFlow().
package com.google.android.play.core.ktx

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlinx.coroutines.tasks.await

suspend fun ReviewManager.requestReview(): ReviewInfo = requestReviewFlow().await()
