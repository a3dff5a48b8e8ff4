package io.karn.grid.model;

import android.net.Uri;

import androidx.compose.ui.unit.IntOffset;

import kotlin.jvm.internal.Intrinsics;

/**
 * Grid entry for a widget whose numeric id is parsed from the uri's widgetId query parameter
 * during construction.
 */
public final class GridItem$Widget extends GridItem {
   public final String uuid;
   public final String label;
   public final String packageName;
   public final Uri uri;
   public final long offset;
   public final GridItemSize size;
   public final String parent;
   public final GridItemFormat format;
   public final int widgetId;

   public GridItem$Widget(String uuid, String label, String packageName, Uri uri, long offset, GridItemSize size, String parent, GridItemFormat format) {
      this.uuid = uuid;
      this.label = label;
      this.packageName = packageName;
      this.uri = uri;
      this.offset = offset;
      this.size = size;
      this.parent = parent;
      this.format = format;
      // The fields are assigned first, so a null uri fails here with NullPointerException. A
      // missing widgetId fails with IllegalStateException.
      String queryParameter = this.uri.getQueryParameter("widgetId");
      if (queryParameter == null) {
         throw new IllegalStateException("Widget ID not found in uri".toString());
      } else {
         // Only a decimal int is accepted. For example, widgetId=42 gives 42, while widgetId=abc
         // or a value above 2147483647 throws NumberFormatException.
         this.widgetId = Integer.parseInt(queryParameter);
      }
   }

   @Override
   public final String getUuid() {
      return this.uuid;
   }

   @Override
   public final String getLabel() {
      return this.label;
   }

   @Override
   public final String getPackageName() {
      return this.packageName;
   }

   @Override
   public final long getOffset_nOcc_ac() {
      return this.offset;
   }

   @Override
   public final GridItemSize getSize() {
      return this.size;
   }

   @Override
   public final String getParent() {
      return this.parent;
   }

   @Override
   public final GridItemFormat getFormat() {
      return this.format;
   }

   /**
    * widgetId is not hashed or compared separately because it follows from uri. uuid, label,
    * packageName, uri and size must be non-null.
    */
   @Override
   public final int hashCode() {
      int result = this.uuid.hashCode();
      result = result * 31 + this.label.hashCode();
      result = result * 31 + this.packageName.hashCode();
      result = result * 31 + this.uri.hashCode();
      result = result * 31 + IntOffset.hashCode_impl(this.offset);
      result = result * 31 + this.size.hashCode();
      result = result * 31 + (this.parent == null ? 0 : this.parent.hashCode());
      result = result * 31 + (this.format == null ? 0 : this.format.hashCode());
      return result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof GridItem$Widget)) {
         return false;
      } else {
         GridItem$Widget widget = (GridItem$Widget)other;
         if (!Intrinsics.areEqual(this.uuid, widget.uuid)) {
            return false;
         } else if (!Intrinsics.areEqual(this.label, widget.label)) {
            return false;
         } else if (!Intrinsics.areEqual(this.packageName, widget.packageName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.uri, widget.uri)) {
            return false;
         } else if (!IntOffset.equals_impl0(this.offset, widget.offset)) {
            return false;
         } else if (this.size != widget.size) {
            return false;
         } else if (!Intrinsics.areEqual(this.parent, widget.parent)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.format, widget.format);
         }
      }
   }

   @Override
   public final String toString() {
      String offsetString = IntOffset.toString_impl(this.offset);
      return "Widget(uuid=" + this.uuid + ", label=" + this.label + ", packageName=" + this.packageName + ", uri=" + this.uri + ", offset=" + offsetString + ", size=" + this.size + ", parent=" + this.parent + ", format=" + this.format + ")";
   }
}
