package io.karn.grid.model;

import android.net.Uri;

import androidx.compose.ui.unit.IntOffset;

import kotlin.jvm.internal.Intrinsics;

/**
 * Grid entry for a folder. It holds the same fields as an app item, but equals only accepts
 * another Folder, so matching values alone do not make them equal.
 */
public final class GridItem$Folder extends GridItem {
   public final String uuid;
   public final String label;
   public final String packageName;
   public final Uri uri;
   public final long offset;
   public final GridItemSize size;
   public final String parent;
   public final GridItemFormat format;

   public GridItem$Folder(String uuid, String label, String packageName, Uri uri, long offset, GridItemSize size, String parent, GridItemFormat format) {
      this.uuid = uuid;
      this.label = label;
      this.packageName = packageName;
      this.uri = uri;
      this.offset = offset;
      this.size = size;
      this.parent = parent;
      this.format = format;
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

   @Override
   public final int hashCode() {
      // uuid, label, packageName, uri and size must be non-null or hashing throws
      // NullPointerException. parent and format may be null and hash as 0.
      int result = this.uuid.hashCode();
      result = result * 31 + this.label.hashCode();
      result = result * 31 + this.packageName.hashCode();
      result = result * 31 + this.uri.hashCode();
      // Hashes the packed long as one IntOffset value.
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
      } else if (!(other instanceof GridItem$Folder)) {
         return false;
      } else {
         GridItem$Folder folder = (GridItem$Folder)other;
         if (!Intrinsics.areEqual(this.uuid, folder.uuid)) {
            return false;
         } else if (!Intrinsics.areEqual(this.label, folder.label)) {
            return false;
         } else if (!Intrinsics.areEqual(this.packageName, folder.packageName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.uri, folder.uri)) {
            return false;
         } else if (!IntOffset.equals_impl0(this.offset, folder.offset)) {
            return false;
         } else if (this.size != folder.size) {
            return false;
         } else if (!Intrinsics.areEqual(this.parent, folder.parent)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.format, folder.format);
         }
      }
   }

   @Override
   public final String toString() {
      // Prints the offset as coordinates instead of the raw packed long.
      String offsetString = IntOffset.toString_impl(this.offset);
      return "Folder(uuid=" + this.uuid + ", label=" + this.label + ", packageName=" + this.packageName + ", uri=" + this.uri + ", offset=" + offsetString + ", size=" + this.size + ", parent=" + this.parent + ", format=" + this.format + ")";
   }
}
