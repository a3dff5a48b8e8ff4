package io.karn.grid.model;

public abstract class GridItem {
   public abstract GridItemFormat getFormat();

   public abstract String getLabel();

   /**
    * Returns the position packed into one long, the way IntOffset stores it.
    */
   public abstract long getOffset_nOcc_ac();

   public abstract String getPackageName();

   public abstract String getParent();

   public abstract GridItemSize getSize();

   public abstract String getUuid();
}
