/*
 * Maps packed sizes and integer stable ids onto GridItemSize constants.
 */
package io.karn.grid.model;

import androidx.compose.ui.unit.IntSize;
import androidx.compose.ui.unit.IntSizeKt;

public abstract class GridItemKt {
   /**
    * Only an exact 2x2 packed size gives REGULAR and 4x2 gives WIDE; every other value, such as
    * 2x4, falls to TINY.
    */
   public static final GridItemSize toGridItemSize(long size) {
      if (size == IntSizeKt.IntSize(2, 2)) {
         return GridItemSize.REGULAR;
      } else {
         return size == IntSizeKt.IntSize(4, 2) ? GridItemSize.WIDE : GridItemSize.TINY;
      }
   }

   /**
    * Stable id 1 gives REGULAR, 2 gives WIDE, and any other int gives TINY.
    */
   public static final GridItemSize convertFromStableId(int stableId) {
      byte index;
      switch (stableId) {
         case 1:
            index = 0;
            break;
         case 2:
            index = 1;
            break;
         default:
            index = 2;
      }

      GridItemSize[] sizes = new GridItemSize[]{GridItemSize.REGULAR, GridItemSize.WIDE, GridItemSize.TINY};
      return sizes[index];
   }
}
