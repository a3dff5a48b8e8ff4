/*
 * Packs several unrelated no-argument callbacks into one invokable class whose four untyped fields
 * are cast according to classId. Calling invoke either hands off to invokeAction for ids 1, 3, 5
 * and 6 and returns Unit, or computes a value itself: id 4 returns a grid item carrying a new
 * format built from three states, and any other id runs a layout lambda and returns the measured
 * items. Callers must place objects of exactly the types each branch casts to in the positions it
 * reads, or the casts throw ClassCastException.
 */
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
class LauncherCallback(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val classId: Int
) : () -> Any? {

    /**
     * Fields are reused by position: value goes to first, action to second, state to third and
     * item to fourth, under classId 3.
     */
    constructor(
        state: MutableState<String>,
        value: String,
        action: OnGridItemAction,
        item: GridItem
    ) : this(value, action, state, item, 3)

    /**
     * Side-effect branches only; reached from invoke for ids 1, 3, 5 and 6, so the else branch
     * here serves id 6.
     */
    private fun invokeAction() {
        when (classId) {
            // Temporarily points the composer at another slot reader and change list, runs movable
            // content against them, and then puts every swapped value back.
            1 -> {
                val composer = first as ComposerImpl
                val changer = composer.changeListWriter
                val changeList = second as ChangeList
                val slots = third as SlotReader
                val old = changer.changeList
                changer.changeList = changeList
                val savedReader = composer.reader
                val nodeCountOverrides = composer.nodeCountOverrides
                val providerUpdates = composer.providerUpdates
                // Cleared so the nested call starts without the outer group's overrides; the saved
                // values are restored below.
                composer.nodeCountOverrides = null
                composer.providerUpdates = null
                try {
                    composer.reader = slots
                    val prevImplicitRootStart = changer.implicitRootStart
                    try {
                        changer.implicitRootStart = false
                        composer.invokeMovableContentLambda(
                            null,
                            null,
                            null,
                            true
                        )
                    } finally {
                        // The inner finally restores the root flag before the outer one restores
                        // the reader and change list, so the composer is back in its prior state
                        // even if the call throws.
                        changer.implicitRootStart = prevImplicitRootStart
                    }
                } finally {
                    composer.reader = savedReader
                    composer.nodeCountOverrides =
                        nodeCountOverrides
                    composer.providerUpdates = providerUpdates
                    changer.changeList = old
                }
            }
            // The state is updated before the handler is told, so UI reading the state already
            // shows the new value when the icon change request runs.
            3 -> {
                val state = third as MutableState<String>
                val value = first as String
                state.value = value
                (second as CreateOnGridItemInfoActionHandler).onIconChangeRequest(fourth as GridItem, value)
            }
            // Exactly one of the two permission callbacks runs, and only for these names. For
            // example, first = "contacts" runs third and then fourth(null); any other name runs
            // only fourth.
            5 -> {
                val permission = first as String
                if (permission == "notifications") {
                    (second as () -> Any?).invoke()
                } else if (permission == "contacts") {
                    (third as () -> Any?).invoke()
                }
                (fourth as (Any?) -> Any?).invoke(null)
            }
            else -> {
                // Fields hold activity, widget host, provider info and a completion callback, in
                // that order.
                val activity = first as MainActivity?
                val info = third as AppWidgetProviderInfo
                val provider = info.provider
                // With no activity, binding is skipped entirely, but the completion callback below
                // still runs.
                if (activity != null) {
                    val host = second as AppWidgetHost
                    // The id is allocated before binding is attempted, so it is also what the
                    // permission request carries on failure.
                    val id = host.allocateAppWidgetId()
                    val manager = AppWidgetManager.getInstance(activity)
                    // Any exception counts as a failed bind and falls through to the permission
                    // request path.
                    val bindSuccess = try {
                        manager.bindAppWidgetIdIfAllowed(id, provider)
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to bind widget")
                        false
                    }
                    Log.w("AppWidgetRepository", "bindSuccess: $bindSuccess")
                    // A successful bind adds the widget directly; otherwise the user is asked to
                    // grant bind permission for the same id and provider.
                    if (bindSuccess) {
                        val data = Intent().apply {
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                        }
                        activity.addAppWidget(data)
                    } else {
                        Timber.w("Bind failed, request permissions")
                        activity.widgetBindPermissionRequestLauncher.launch(
                            BindWidgetPermissionContract.Request(
                                id,
                                provider
                            )
                        )
                    }
                }
                (fourth as () -> Any?).invoke()
            }
        }
    }

    /**
     * Returns the computed value for ids 4 and others, and Unit for the side-effect ids.
     */
    override fun invoke(): Any? {
        when (classId) {
            3, 5, 6, 1 -> this.invokeAction()
            4 -> {
                val item = first as GridItem
                // The values come from second, third and fourth, in that order.
                val format = GridItemFormat(
                    (second as State<Int>).value,
                    (third as MutableState<Int>).value,
                    (fourth as MutableState<String>).value,
                )

                // Widget is rebuilt through its constructor with every field copied and only the
                // format replaced; App, Folder and Shortcut use copy; any other item type is
                // returned unchanged.
                return when (item) {
                    is GridItem.Widget -> {
                        GridItem.Widget(
                            item.uuid,
                            item.label,
                            item.packageName,
                            item.uri,
                            item.offset,
                            item.size,
                            item.parent,
                            format
                        )
                    }
                    is GridItem.App -> {
                        item.copy(
                            format = format
                        )
                    }
                    is GridItem.Folder -> {
                        item.copy(
                            format = format
                        )
                    }
                    is GridItem.Shortcut -> {
                        item.copy(
                            format = format
                        )
                    }
                    else -> item
                }
            }
            else -> {
                // A fresh scope collects the items that the current layout lambda declares on each
                // call.
                val tempScope = GridLayoutScope()
                (first as State<GridLayoutScope.() -> Unit>).value.invoke(tempScope)
                val placementAnimator = (second as GridLayoutState).placementAnimator
                val floatValue = (third as State<Number>).value.toFloat()
                val items = tempScope.items
                val value = (fourth as State<*>).value
                // The animator receives the freshly measured items together with the fourth
                // state's value and the third state converted to Float.
                placementAnimator.onMeasured(items, value, floatValue)

                // A list copy is returned, so later changes to the scope's items do not change the
                // result.
                return items.toList()
            }
        }
        // Reached only by the side-effect ids, since the other branches return directly.
        return Unit
    }
}
