package io.karn.grid.model

/**
 * The same item with another format; every other field is kept.
 */
fun GridItem.copy(format: GridItemFormat?): GridItem = when (this) {
    is GridItem.App -> GridItem.App(uuid, label, packageName, uri, offset, size, parent, format)
    is GridItem.Folder -> GridItem.Folder(uuid, label, packageName, uri, offset, size, parent, format)
    is GridItem.Shortcut -> GridItem.Shortcut(uuid, label, packageName, uri, offset, size, parent, format)
    is GridItem.Widget -> GridItem.Widget(uuid, label, packageName, uri, offset, size, parent, format)
    else -> throw IllegalArgumentException("Unknown grid item $this")
}
