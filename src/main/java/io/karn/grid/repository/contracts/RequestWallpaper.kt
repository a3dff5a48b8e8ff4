/*
 * Opens the system content picker for any image and returns the picked intent with its URI as
 * text.
 */
package io.karn.grid.repository.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Asks for an image to use as the wallpaper; [Result.data] is its URI as text.
 */
class RequestWallpaper : ActivityResultContract<RequestWallpaper.Request, RequestWallpaper.Result>() {
    class Request

    data class Result(val intent: Intent?, val data: String?)

    override fun createIntent(context: Context, input: Request): Intent =
        Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")

    override fun parseResult(resultCode: Int, intent: Intent?): Result {
        /**
         * Any result other than RESULT_OK gives null for both the intent and the text.
         */
        val picked = intent.takeIf { resultCode == Activity.RESULT_OK }
        return Result(picked, picked?.data?.toString())
    }
}
