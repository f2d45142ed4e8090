// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.util.containers.JBIterable;

/** Walks of the schema tree. */
public final class DasUtil {
  private DasUtil() {
  }

  /** The columns of a table, view or type, in their order. */
  public static @NotNull JBIterable<? extends DasColumn> getColumns(@Nullable DasObject object) {
    return object == null ? JBIterable.empty() : object.getDasChildren(ObjectKind.COLUMN).filter(DasColumn.class);
  }

  /** The nearest of the object and its parents of the kind ({@code strict}: of its parents only), or null. */
  public static @Nullable DasObject getParentOfKind(@Nullable DasObject object, @NotNull ObjectKind kind, boolean strict) {
    DasObject o = object == null ? null : strict ? object.getDasParent() : object;
    while (o != null && o.getKind() != kind) o = o.getDasParent();
    return o;
  }

  public static @Nullable DasObject getSchemaObject(@Nullable DasObject object) {
    return getParentOfKind(object, ObjectKind.SCHEMA, false);
  }

  public static @Nullable DasObject getCatalogObject(@Nullable DasObject object) {
    return getParentOfKind(object, ObjectKind.DATABASE, false);
  }

  /** The name of the object's schema, or an empty string. */
  public static @NotNull String getSchema(@Nullable DasObject object) {
    return getName(getSchemaObject(object));
  }

  /** The name of the object's database, or an empty string. */
  public static @NotNull String getCatalog(@Nullable DasObject object) {
    return getName(getCatalogObject(object));
  }

  /** The object's name, or an empty string for none. */
  public static @NotNull String getName(@Nullable DasObject object) {
    return object == null ? "" : object.getName();
  }

  public static @Nullable ObjectKind getKind(@Nullable DasObject object) {
    return object == null ? null : object.getKind();
  }
}
