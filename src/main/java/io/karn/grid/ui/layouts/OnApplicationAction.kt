package io.karn.grid.ui.layouts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * What follows an action on an app in the list. Pinning brings the home screen, with its new
 * tile, into view.
 */
interface OnApplicationAction {
    val scrollToHomeScreen: suspend () -> Unit

    fun CoroutineScope.onPinItem() {
        launch { scrollToHomeScreen() }
    }

    fun CoroutineScope.onItemInfo() {}

    fun CoroutineScope.onItemUninstall() {}

    fun CoroutineScope.onPinShortcut() {
        launch { scrollToHomeScreen() }
    }

    fun CoroutineScope.onStartShortcut() {}
}
