package io.karn.grid.feature.main

import android.content.Context
import io.karn.grid.feature.home.OnGridItemAction
import io.karn.grid.model.GridItem
import io.karn.grid.ui.MainViewModel

/**
 * What the option sheets of a grid item reach: the context to start activities from, the view
 * model, the sheet switch and the request to give an item's app a new icon.
 */
class CreateOnGridItemInfoActionHandler(
    val context: Context,
    val viewModel: MainViewModel,
    val setActiveSheet: (ActiveBottomSheetContent?) -> Unit,
    val onIconChangeRequest: (GridItem, String) -> Unit,
) : OnGridItemAction
