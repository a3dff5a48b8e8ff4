/*
 * Tracks which cells of a columns-by-rows grid are taken, stored as occupancy[column][row], and
 * reports whether a rectangle is free; equality and hashing go by cell contents.
 */
package io.karn.grid.gridlayout

data class GridOccupancy(val columns: Int, val rows: Int) {
    val occupancy = Array(columns) { BooleanArray(rows) } // true = occupied

    /**
     * Whether any cell of the region is taken; a region reaching outside the grid counts as
     * occupied.
     */
    fun isRegionOccupied(x: Int, y: Int, width: Int, height: Int): Boolean {
        // With columns 4, a region at x 3 with width 2 ends at 5 > 4, so it is reported occupied
        // without reading the array.
        if (x < 0 || y < 0 || x + width > columns || y + height > rows) return true
        for (column in x until x + width) {
            for (row in y until y + height) {
                if (occupancy[column][row]) return true
            }
        }
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GridOccupancy

        if (columns != other.columns) return false
        if (rows != other.rows) return false
        // Arrays compare by identity, so contentDeepEquals is needed to compare the nested
        // BooleanArrays by value.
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
