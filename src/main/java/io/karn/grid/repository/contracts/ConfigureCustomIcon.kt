package io.karn.grid.repository.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Asks for an image to use as an app's icon. The result carries the picker's answer ([Result.intent],
 * null when nothing was picked) with the app it is for and what to do once the icon is saved.
 */
class ConfigureCustomIcon : ActivityResultContract<Any?, ConfigureCustomIcon.Result>() {
    data class Request(val packageName: String, val onSuccess: () -> Unit = {})

    class Result(val intent: Intent?, val packageName: String, val onSuccess: () -> Unit)

    private var request = Request("")

    override fun createIntent(context: Context, input: Any?): Intent {
        request = input as Request
        return Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Result =
        Result(intent.takeIf { resultCode == Activity.RESULT_OK }, request.packageName, request.onSuccess)
}
