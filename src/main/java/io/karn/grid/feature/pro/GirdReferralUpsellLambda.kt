@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "NULL_FOR_NONNULL_TYPE")

package io.karn.grid.feature.pro

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SlotReader
import androidx.compose.runtime.State
import androidx.compose.runtime.changelist.ChangeList
import io.karn.grid.feature.home.OnGridItemAction
import io.karn.grid.feature.main.CreateOnGridItemInfoActionHandler
import io.karn.grid.feature.main.MainActivity
import io.karn.grid.gridlayout.GridLayoutScope
import io.karn.grid.gridlayout.GridLayoutState
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemFormat
import io.karn.grid.model.copy
import io.karn.grid.repository.contracts.BindWidgetPermissionContract
import timber.log.Timber

// Several unrelated callbacks share this class; classId selects which one runs.
class GirdReferralUpsellLambda(
    val activity: Any?,
    val scope: Any?,
    val isEnabled: Any?,
    val getScreenshot: Any?,
    val classId: Int
) : () -> Any? {

    /**
     * Fields are reused by position: value goes to activity, action to scope, state to isEnabled
     * and item to getScreenshot, under classId 3.
     */
    constructor(
        state: MutableState<String>,
        value: String,
        action: OnGridItemAction,
        item: GridItem
    ) : this(value, action, state, item, 3)

    private fun invoke2() {
        // Only classIds 1, 3, 5 and 6 reach here, so the else branch handles 6.
        when (classId) {
            1 -> {
                val makeNodeCountCorrections = activity as ComposerImpl
                val changer = makeNodeCountCorrections.changeListWriter
                val changeList = scope as ChangeList
                val slots = isEnabled as SlotReader
                val old = changer.changeList
                // The change list and reader are swapped in and node-count and provider overrides
                // cleared; the finally blocks restore every one, even if the lambda throws.
                changer.changeList = changeList
                val tempReader = makeNodeCountCorrections.reader
                val runningNodeCount = makeNodeCountCorrections.nodeCountOverrides
                val composer = makeNodeCountCorrections.providerUpdates
                makeNodeCountCorrections.nodeCountOverrides = null
                makeNodeCountCorrections.providerUpdates = null
                try {
                    makeNodeCountCorrections.reader = slots
                    val prevImplicitRootStart = changer.implicitRootStart
                    try {
                        changer.implicitRootStart = false
                        makeNodeCountCorrections.invokeMovableContentLambda(
                            null,
                            null,
                            null,
                            true
                        )
                    } finally {
                        // Restored before the outer finally, so implicitRootStart unwinds inside
                        // the reader and change-list swap.
                        changer.implicitRootStart = prevImplicitRootStart
                    }
                } finally {
                    makeNodeCountCorrections.reader = tempReader
                    makeNodeCountCorrections.nodeCountOverrides =
                        runningNodeCount
                    makeNodeCountCorrections.providerUpdates = composer
                    changer.changeList = old
                }
            }
            3 -> {
                val prev = isEnabled as MutableState<String>
                val value = activity as String
                // The state is updated before the handler is told of the change.
                prev.value = value
                (scope as CreateOnGridItemInfoActionHandler).onIconChangeRequest(getScreenshot as GridItem, value)
            }
            5 -> {
                val permission = activity as String
                // Any other permission string runs neither callback, but the final callback always
                // runs with null.
                if (permission == "notifications") {
                    (scope as () -> Any?).invoke()
                } else if (permission == "contacts") {
                    (isEnabled as () -> Any?).invoke()
                }
                (getScreenshot as (Any?) -> Any?).invoke(null)
            }
            else -> {
                val activity = activity as MainActivity?
                val info = isEnabled as AppWidgetProviderInfo
                val provider = info.provider
                // Without an activity no widget id is allocated, but the completion callback still
                // runs.
                if (activity != null) {
                    val host = scope as AppWidgetHost
                    val id = host.allocateAppWidgetId()
                    val manager = AppWidgetManager.getInstance(activity)
                    // A thrown exception counts as a failed bind and falls through to the
                    // permission request.
                    val bindSuccess = try {
                        manager.bindAppWidgetIdIfAllowed(id, provider)
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to bind widget")
                        false
                    }
                    Log.w("AppWidgetRepository", "bindSuccess: $bindSuccess")
                    if (bindSuccess) {
                        val data = Intent().apply {
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                        }
                        activity.addAppWidget(data)
                    } else {
                        Timber.w("Bind failed, request permissions")
                        // The allocated id goes with the request, so the same id is bound once
                        // permission is granted.
                        activity.widgetBindPermissionRequestLauncher.launch(
                            BindWidgetPermissionContract.Request(
                                id,
                                provider
                            )
                        )
                    }
                }
                (getScreenshot as () -> Any?).invoke()
            }
        }
    }

    override fun invoke(): Any? {
        when (classId) {
            // classId 2 and any unlisted id fall to the layout branch below.
            3, 5, 6, 1 -> this.invoke2()
            4 -> {
                val baseFormat = activity as GridItem
                // The values come from scope, isEnabled and getScreenshot, in that order.
                val format = GridItemFormat(
                    (scope as State<Int>).value,
                    (isEnabled as MutableState<Int>).value,
                    (getScreenshot as MutableState<String>).value,
                )

                return when (baseFormat) {
                    is GridItem.Widget -> {
                        // Every field is carried over unchanged except format.
                        GridItem.Widget(
                            baseFormat.uuid,
                            baseFormat.label,
                            baseFormat.packageName,
                            baseFormat.uri,
                            baseFormat.offset,
                            baseFormat.size,
                            baseFormat.parent,
                            format
                        )
                    }
                    is GridItem.App -> {
                        baseFormat.copy(
                            format = format
                        )
                    }
                    is GridItem.Folder -> {
                        baseFormat.copy(
                            format = format
                        )
                    }
                    is GridItem.Shortcut -> {
                        baseFormat.copy(
                            format = format
                        )
                    }
                    else -> baseFormat
                }
            }
            else -> {
                // A fresh scope is filled on each call, so items from earlier runs never carry
                // over.
                val tempScope = GridLayoutScope()
                (activity as State<GridLayoutScope.() -> Unit>).value.invoke(tempScope)
                val placementAnimator = (scope as GridLayoutState).placementAnimator
                val floatValue = (isEnabled as State<Number>).value.toFloat()
                val items = tempScope.items
                val value = (getScreenshot as State<*>).value
                // The animator sees the measured items before the list is returned.
                placementAnimator.onMeasured(items, value, floatValue)

                // Returns a new list, not the scope's own item collection.
                return items.toList()
            }
        }
        return Unit
    }
}
