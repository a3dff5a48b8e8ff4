package io.karn.grid.repository.contracts

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Runs a widget's configure activity for the widget id it is given; the result is that id once
 * the widget is configured, or null when the user backs out.
 */
class RequestConfigureWidgetActivity : ActivityResultContract<Int, Int?>() {
    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun createIntent(context: Context, input: Int): Intent {
        widgetId = input
        return Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setComponent(AppWidgetManager.getInstance(context).getAppWidgetInfo(input)?.configure)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int? =
        if (resultCode == Activity.RESULT_OK) intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId) ?: widgetId else null
}
