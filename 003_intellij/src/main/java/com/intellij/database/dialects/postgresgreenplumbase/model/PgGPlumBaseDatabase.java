/*
 * Describes a database element: its owner, its tablespace held both as an id and as a resolved
 * element, and its foreign data wrappers. It also offers a depth-first search that finds an
 * element below the database by object id, and a meta property constant that names the tablespace
 * id.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A database of a PostgreSQL or Greenplum server. */
public interface PgGPlumBaseDatabase extends PgBaseDatabase, PgGPlumBaseObjectWithOwner {
  long getTablespaceId();

  void setTablespaceId(long tablespaceId);

  @Nullable PgGPlumBaseTablespace getTablespace();

  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseForeignDataWrapper> getForeignDataWrappers();

  /** The element under the database with the object id, or null. */
  default @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
    return find(this, objectId);
  }

  /**
   * Searches depth-first in child order and returns the first match, so with duplicate ids the
   * element met earliest wins. The database itself is never tested, only its descendants, and each
   * call walks the subtree anew.
   */
  private static @Nullable BasicIdentifiedElement find(BasicElement parent, long objectId) {
    for (BasicElement child : parent.getChildren()) {
      // A match is returned before the search descends into it, so a matching element's own
      // children are never searched.
      if (child instanceof BasicIdentifiedElement e && e.getObjectId() == objectId) return e;
      BasicIdentifiedElement found = find(child, objectId);
      if (found != null) return found;
    }
    return null;
  }

  BasicMetaProperty<Long> TABLESPACE_ID = BasicMetaProperty.create("TablespaceId", PropertyConverter.T_LONG, PgGPlumBaseDatabase.class);
}
