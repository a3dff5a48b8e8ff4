package io.karn.grid.model;

import android.net.Uri;

import androidx.compose.ui.unit.IntOffset;

import coil.decode.DecodeUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Grid entry for a shortcut whose id travels in the uri's shortcutId query parameter. shortcutId
 * is read once, at construction.
 */
public final class GridItem$Shortcut extends GridItem {
   public final String uuid;
   public final String label;
   public final String packageName;
   public final Uri uri;
   public final long offset;
   public final GridItemSize size;
   public final String parent;
   public final GridItemFormat format;
   public final String shortcutId;

   public GridItem$Shortcut(String uuid, String label, String packageName, Uri uri, long offset, GridItemSize size, String parent, GridItemFormat format) {
      this.uuid = uuid;
      this.label = label;
      this.packageName = packageName;
      this.uri = uri;
      this.offset = offset;
      this.size = size;
      this.parent = parent;
      this.format = format;
      // This runs after the fields are assigned, so a null uri throws NullPointerException here. A
      // uri without shortcutId makes construction fail with IllegalStateException.
      String queryParameter = this.uri.getQueryParameter("shortcutId");
      if (queryParameter == null) {
         throw new IllegalStateException("Shortcut ID not found in uri".toString());
      } else {
         this.shortcutId = queryParameter;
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
    * shortcutId is left out of equals, hashCode and toString because it comes from uri, which they
    * already cover.
    */
   @Override
   public final int hashCode() {
      // uuid, label, packageName, uri and size must be non-null. Only parent and format may be
      // null.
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
      } else if (!(other instanceof GridItem$Shortcut)) {
         return false;
      } else {
         GridItem$Shortcut shortcut = (GridItem$Shortcut)other;
         if (!Intrinsics.areEqual(this.uuid, shortcut.uuid)) {
            return false;
         } else if (!Intrinsics.areEqual(this.label, shortcut.label)) {
            return false;
         } else if (!Intrinsics.areEqual(this.packageName, shortcut.packageName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.uri, shortcut.uri)) {
            return false;
         } else if (!IntOffset.equals_impl0(this.offset, shortcut.offset)) {
            return false;
         } else if (this.size != shortcut.size) {
            return false;
         } else if (!Intrinsics.areEqual(this.parent, shortcut.parent)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.format, shortcut.format);
         }
      }
   }

   @Override
   public final String toString() {
      String offsetString = IntOffset.toString_impl(this.offset);
      return "Shortcut(uuid=" + this.uuid + ", label=" + this.label + ", packageName=" + this.packageName + ", uri=" + this.uri + ", offset=" + offsetString + ", size=" + this.size + ", parent=" + this.parent + ", format=" + this.format + ")";
   }

   /**
    * Builds a new item with a fresh uuid, an empty label and package name, and no parent or
    * format. The uri must still carry shortcutId.
    */
   public GridItem$Shortcut(Uri uri, long offset, GridItemSize size) {
      this(DecodeUtils.newUuid(), "", "", uri, offset, size, (String)null, (GridItemFormat)null);
   }
}
