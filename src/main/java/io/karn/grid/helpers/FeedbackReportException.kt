package io.karn.grid.helpers

/**
 * A dummy exception to keep track of feedback reports sent by the user.
 */
data class FeedbackReportException(
    override val message: String = "user_feedback",
) : Exception()
