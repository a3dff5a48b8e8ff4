package io.karn.grid.feature.home

/**
 * Receives the actions of a grid item's option sheets.
 */
interface OnGridItemAction
