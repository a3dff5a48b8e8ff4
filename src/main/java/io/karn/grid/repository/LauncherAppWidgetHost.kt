package io.karn.grid.repository

import android.appwidget.AppWidgetHost
import android.content.Context

/**
 * Hosts the widgets placed on the grid.
 */
class LauncherAppWidgetHost(context: Context) : AppWidgetHost(context, HOST_ID) {
    private companion object {
        const val HOST_ID = 1024
    }
}
