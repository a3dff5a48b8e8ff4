/*
 * Holds a shortcut's id, label and package name as an immutable value whose equality covers all
 * three.
 */
package io.karn.grid.model;

import kotlin.jvm.internal.Intrinsics;

public final class ShortcutInfoItem {
   public final String id;
   public final String label;
   public final String packageName;

   public ShortcutInfoItem(String id, String label, String packageName) {
      this.id = id;
      this.label = label;
      this.packageName = packageName;
   }

   @Override
   public final int hashCode() {
      // Calls hashCode on all three fields directly, so none may be null when hashed; the 31-based
      // fold matches the fields equals checks.
      int result = this.id.hashCode();
      result = result * 31 + this.label.hashCode();
      return result * 31 + this.packageName.hashCode();
   }

   @Override
   public final String toString() {
      return "ShortcutInfoItem(id=" + this.id + ", label=" + this.label + ", packageName=" + this.packageName + ")";
   }

   @Override
   public final boolean equals(Object other) {
      // Compares id, then label, then packageName, stopping at the first mismatch;
      // Intrinsics.areEqual treats two nulls as equal.
      if (this == other) {
         return true;
      } else if (!(other instanceof ShortcutInfoItem)) {
         return false;
      } else {
         ShortcutInfoItem item = (ShortcutInfoItem)other;
         if (!Intrinsics.areEqual(this.id, item.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.label, item.label)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.packageName, item.packageName);
         }
      }
   }
}
