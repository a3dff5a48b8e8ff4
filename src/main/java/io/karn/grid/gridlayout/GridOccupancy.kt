package io.karn.grid.gridlayout

data class GridOccupancy(val columns: Int, val rows: Int) {
    /**
     * Indexed as [column][row]; every cell starts false, meaning free.
     */
    val occupancy = Array(columns) { BooleanArray(rows) } // true = occupied

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GridOccupancy

        if (columns != other.columns) return false
        if (rows != other.rows) return false
        // Compares cell contents, so same-sized grids with different occupied cells are unequal.
        if (!occupancy.contentDeepEquals(other.occupancy)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = columns
        result = 31 * result + rows
        result = 31 * result + occupancy.contentDeepHashCode()
        return result
    }

    override fun toString(): String {
        return "GridOccupancy(columns=$columns, rows=$rows, occupancy=${occupancy.contentToString()})"
    }

}
