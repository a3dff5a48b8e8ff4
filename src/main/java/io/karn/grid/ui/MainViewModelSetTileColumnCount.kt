/*
 * Runs the column count use case before publishing the new count.
 */
package io.karn.grid.ui

suspend fun MainViewModel.applyTileColumnCount(previous: Int, current: Int) {
    updateTileColumnCountUseCase(previous, current)
    tileColumnCount.value = current
}
