package io.karn.grid.gridlayout

/**
 * Represents a layout of cells in a grid structure.
 *
 * @property rows The number of rows in the grid.
 * @property columns The number of columns in the grid.
 * @property occupied The occupancy state of the grid cells.
 */
data class CellLayout(
    val rows: Int,
    val columns: Int,
    val occupied: GridOccupancy = GridOccupancy(columns, rows)
)
