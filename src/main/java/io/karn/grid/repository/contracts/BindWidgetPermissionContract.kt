/*
 * Wraps the system dialog that lets the launcher bind an app widget id to a provider, and reports
 * whether binding was allowed and for which id.
 */
package io.karn.grid.repository.contracts

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Asks the user to let the launcher bind the widget [Request.id] to [Request.provider].
 */
class BindWidgetPermissionContract : ActivityResultContract<Any?, BindWidgetPermissionContract.Result>() {
    data class Request(val id: Int, val provider: ComponentName)

    data class Result(val granted: Boolean, val widgetId: Int)

    /**
     * Kept from createIntent so parseResult can still name the widget when the answer carries no
     * intent or no id extra. One contract instance therefore tracks one request at a time.
     */
    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun createIntent(context: Context, input: Any?): Intent {
        val request = input as Request
        widgetId = request.id
        return Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, request.id)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, request.provider)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Result =
        Result(resultCode == Activity.RESULT_OK, intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId) ?: widgetId)
}
