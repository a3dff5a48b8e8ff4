/*
 * Models the items placed on a grid as one abstract type with four final variants, App, Folder,
 * Shortcut and Widget, each holding the same eight values behind the shared accessors. Shortcut
 * and Widget also take an identifier from the uri's query string while being built, so a uri
 * without it makes construction throw. Each variant's equals and hashCode use the eight
 * constructor values, and only an object of the same variant can be equal. toString prints the
 * packed long offset as its two 32-bit halves.
 */
package io.karn.grid.model;

import android.net.Uri;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

/**
 * Subclasses keep every value in public final fields set once in the constructor, so the fields
 * cannot be reassigned after construction.
 */
public abstract class GridItem {
   public abstract GridItemFormat getFormat();

   public abstract String getLabel();

   /**
    * The offset packs two ints into one long; toString reads the upper 32 bits as the first value
    * and the lower 32 bits as the second.
    */
   public abstract long getOffset();

   public abstract String getPackageName();

   /**
    * Implementations return the stored parent as is, and the variants' equals and hashCode accept
    * a null parent.
    */
   public abstract String getParent();

   /**
    * Returns one of the GridItemSize constants; GridItemKt maps packed sizes and stable ids onto
    * REGULAR, WIDE or TINY.
    */
   public abstract GridItemSize getSize();

   /**
    * A String, not a UUID object; the only place a value is generated is the Shortcut convenience
    * constructor, through UUID.randomUUID.
    */
   public abstract String getUuid();

   public static final class App extends GridItem {
      public final String uuid;
      public final String label;
      public final String packageName;
      public final Uri uri;
      public final long offset;
      public final GridItemSize size;
      public final String parent;
      public final GridItemFormat format;

      /**
       * No argument is checked here; hashCode later calls hashCode on uuid, label, packageName,
       * uri and size directly, so those five must be non-null for the item to be hashed, while
       * parent and format may be null.
       */
      public App(String uuid, String label, String packageName, Uri uri, long offset, GridItemSize size, String parent, GridItemFormat format) {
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
      public final long getOffset() {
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
         // Folds the fields in constructor order with the usual multiply-by-31 step, using 0 for a
         // null parent or format; it covers the same fields equals compares, so equal items hash
         // alike.
         int result = this.uuid.hashCode();
         result = result * 31 + this.label.hashCode();
         result = result * 31 + this.packageName.hashCode();
         result = result * 31 + this.uri.hashCode();
         result = result * 31 + Long.hashCode(this.offset);
         result = result * 31 + this.size.hashCode();
         result = result * 31 + (this.parent == null ? 0 : this.parent.hashCode());
         result = result * 31 + (this.format == null ? 0 : this.format.hashCode());
         return result;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof App)) {
            return false;
         } else {
            App app = (App)other;
            if (!Intrinsics.areEqual(this.uuid, app.uuid)) {
               return false;
            } else if (!Intrinsics.areEqual(this.label, app.label)) {
               return false;
            } else if (!Intrinsics.areEqual(this.packageName, app.packageName)) {
               return false;
            } else if (!Intrinsics.areEqual(this.uri, app.uri)) {
               return false;
            } else if (this.offset != app.offset) {
               return false;
            } else if (this.size != app.size) {
               return false;
            } else if (!Intrinsics.areEqual(this.parent, app.parent)) {
               return false;
            } else {
               return Intrinsics.areEqual(this.format, app.format);
            }
         }
      }

      @Override
      public final String toString() {
         // Splits the packed offset: for (3L << 32) | 5 the shift yields 3 and the int cast keeps
         // the low half, 5, giving "(3, 5)"; a low half with its top bit set prints as a negative
         // int.
         String offsetString = "(" + (int) (this.offset >> 32) + ", " + (int) this.offset + ")";
         return "App(uuid=" + this.uuid + ", label=" + this.label + ", packageName=" + this.packageName + ", uri=" + this.uri + ", offset=" + offsetString + ", size=" + this.size + ", parent=" + this.parent + ", format=" + this.format + ")";
      }
   }

   /**
    * Same layout and contract as App, but equals only ever matches another Folder.
    */
   public static final class Folder extends GridItem {
      public final String uuid;
      public final String label;
      public final String packageName;
      public final Uri uri;
      public final long offset;
      public final GridItemSize size;
      public final String parent;
      public final GridItemFormat format;

      /**
       * Like App's, this stores arguments without checks, so packageName and uri must still be
       * non-null for hashCode even on a folder.
       */
      public Folder(String uuid, String label, String packageName, Uri uri, long offset, GridItemSize size, String parent, GridItemFormat format) {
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
      public final long getOffset() {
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
         int result = this.uuid.hashCode();
         result = result * 31 + this.label.hashCode();
         result = result * 31 + this.packageName.hashCode();
         result = result * 31 + this.uri.hashCode();
         result = result * 31 + Long.hashCode(this.offset);
         result = result * 31 + this.size.hashCode();
         result = result * 31 + (this.parent == null ? 0 : this.parent.hashCode());
         result = result * 31 + (this.format == null ? 0 : this.format.hashCode());
         return result;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Folder)) {
            return false;
         } else {
            Folder folder = (Folder)other;
            if (!Intrinsics.areEqual(this.uuid, folder.uuid)) {
               return false;
            } else if (!Intrinsics.areEqual(this.label, folder.label)) {
               return false;
            } else if (!Intrinsics.areEqual(this.packageName, folder.packageName)) {
               return false;
            } else if (!Intrinsics.areEqual(this.uri, folder.uri)) {
               return false;
            } else if (this.offset != folder.offset) {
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
         String offsetString = "(" + (int) (this.offset >> 32) + ", " + (int) this.offset + ")";
         return "Folder(uuid=" + this.uuid + ", label=" + this.label + ", packageName=" + this.packageName + ", uri=" + this.uri + ", offset=" + offsetString + ", size=" + this.size + ", parent=" + this.parent + ", format=" + this.format + ")";
      }
   }

   /**
    * Unlike App and Folder, it needs its uri to carry a shortcutId query parameter, which the
    * constructor copies into shortcutId.
    */
   public static final class Shortcut extends GridItem {
      public final String uuid;
      public final String label;
      public final String packageName;
      public final Uri uri;
      public final long offset;
      public final GridItemSize size;
      public final String parent;
      public final GridItemFormat format;
      /**
       * Derived from uri and left out of equals and hashCode; since uri is compared, two equal
       * shortcuts carry the same shortcutId.
       */
      public final String shortcutId;

      public Shortcut(String uuid, String label, String packageName, Uri uri, long offset, GridItemSize size, String parent, GridItemFormat format) {
         this.uuid = uuid;
         this.label = label;
         this.packageName = packageName;
         this.uri = uri;
         this.offset = offset;
         this.size = size;
         this.parent = parent;
         this.format = format;
         // Runs after all fields are assigned; a null uri fails here with a NullPointerException,
         // and a uri lacking the parameter throws IllegalStateException, so no Shortcut exists
         // without an id.
         String queryParameter = this.uri.getQueryParameter("shortcutId");
         if (queryParameter == null) {
            throw new IllegalStateException("Shortcut ID not found in uri");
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
      public final long getOffset() {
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
         int result = this.uuid.hashCode();
         result = result * 31 + this.label.hashCode();
         result = result * 31 + this.packageName.hashCode();
         result = result * 31 + this.uri.hashCode();
         result = result * 31 + Long.hashCode(this.offset);
         result = result * 31 + this.size.hashCode();
         result = result * 31 + (this.parent == null ? 0 : this.parent.hashCode());
         result = result * 31 + (this.format == null ? 0 : this.format.hashCode());
         return result;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Shortcut)) {
            return false;
         } else {
            Shortcut shortcut = (Shortcut)other;
            if (!Intrinsics.areEqual(this.uuid, shortcut.uuid)) {
               return false;
            } else if (!Intrinsics.areEqual(this.label, shortcut.label)) {
               return false;
            } else if (!Intrinsics.areEqual(this.packageName, shortcut.packageName)) {
               return false;
            } else if (!Intrinsics.areEqual(this.uri, shortcut.uri)) {
               return false;
            } else if (this.offset != shortcut.offset) {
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
         String offsetString = "(" + (int) (this.offset >> 32) + ", " + (int) this.offset + ")";
         return "Shortcut(uuid=" + this.uuid + ", label=" + this.label + ", packageName=" + this.packageName + ", uri=" + this.uri + ", offset=" + offsetString + ", size=" + this.size + ", parent=" + this.parent + ", format=" + this.format + ")";
      }

      /**
       * Convenience constructor for a new shortcut: it draws a random UUID, uses empty label and
       * packageName, leaves parent and format null, then runs the primary constructor, so the uri
       * must still carry shortcutId.
       */
      public Shortcut(Uri uri, long offset, GridItemSize size) {
         this(UUID.randomUUID().toString(), "", "", uri, offset, size, null, null);
      }
   }

   /**
    * Requires a widgetId query parameter in its uri and stores it parsed as an int.
    */
   public static final class Widget extends GridItem {
      public final String uuid;
      public final String label;
      public final String packageName;
      public final Uri uri;
      public final long offset;
      public final GridItemSize size;
      public final String parent;
      public final GridItemFormat format;
      /**
       * Kept out of equals and hashCode like Shortcut's shortcutId; it follows from uri, which is
       * compared.
       */
      public final int widgetId;

      public Widget(String uuid, String label, String packageName, Uri uri, long offset, GridItemSize size, String parent, GridItemFormat format) {
         this.uuid = uuid;
         this.label = label;
         this.packageName = packageName;
         this.uri = uri;
         this.offset = offset;
         this.size = size;
         this.parent = parent;
         this.format = format;
         // With widgetId=42 in the query the field becomes 42; a missing parameter throws
         // IllegalStateException, and a value that is not a decimal int, such as 4.2 or a number
         // beyond the int range, makes parseInt throw NumberFormatException.
         String queryParameter = this.uri.getQueryParameter("widgetId");
         if (queryParameter == null) {
            throw new IllegalStateException("Widget ID not found in uri");
         } else {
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
      public final long getOffset() {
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
         int result = this.uuid.hashCode();
         result = result * 31 + this.label.hashCode();
         result = result * 31 + this.packageName.hashCode();
         result = result * 31 + this.uri.hashCode();
         result = result * 31 + Long.hashCode(this.offset);
         result = result * 31 + this.size.hashCode();
         result = result * 31 + (this.parent == null ? 0 : this.parent.hashCode());
         result = result * 31 + (this.format == null ? 0 : this.format.hashCode());
         return result;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Widget)) {
            return false;
         } else {
            Widget widget = (Widget)other;
            if (!Intrinsics.areEqual(this.uuid, widget.uuid)) {
               return false;
            } else if (!Intrinsics.areEqual(this.label, widget.label)) {
               return false;
            } else if (!Intrinsics.areEqual(this.packageName, widget.packageName)) {
               return false;
            } else if (!Intrinsics.areEqual(this.uri, widget.uri)) {
               return false;
            } else if (this.offset != widget.offset) {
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
         // Same unpacking as the other variants; widgetId is not printed on its own, though it
         // shows inside the printed uri.
         String offsetString = "(" + (int) (this.offset >> 32) + ", " + (int) this.offset + ")";
         return "Widget(uuid=" + this.uuid + ", label=" + this.label + ", packageName=" + this.packageName + ", uri=" + this.uri + ", offset=" + offsetString + ", size=" + this.size + ", parent=" + this.parent + ", format=" + this.format + ")";
      }
   }
}
