/*
 * Bundles a view model, coroutine scope, activity and context with a suspend scroll-to-home
 * callback into one OnApplicationAction implementation.
 */
package io.karn.grid.feature.main

import android.content.Context
import io.karn.grid.ui.MainViewModel
import io.karn.grid.ui.layouts.OnApplicationAction
import kotlinx.coroutines.CoroutineScope

class CreateOnApplicationAction(
    val viewModel: MainViewModel,
    val coroutineScope: CoroutineScope,
    override val scrollToHomeScreen: suspend () -> Unit,
    val activity: MainActivity,
    val context: Context
) : OnApplicationAction
