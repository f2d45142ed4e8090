// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

/** A table or a view: columns, and the indices, keys, foreign keys and checks over them. */
public interface BasicModTableOrView extends BasicModMajorObject, BasicLikeTable {
  @NotNull ModPositioningNamingFamily<? extends BasicModTableOrViewColumn> getColumns();

  @NotNull ModFamily<? extends BasicModIndex> getIndices();

  @NotNull ModNamingFamily<? extends BasicModKey> getKeys();

  @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys();

  @NotNull ModNamingFamily<? extends BasicModCheck> getChecks();

  boolean isSystem();

  void setSystem(boolean system);

  boolean isTemporary();

  void setTemporary(boolean temporary);

  BasicMetaProperty<Boolean> TEMPORARY = BasicMetaProperty.create("Temporary", PropertyConverter.T_BOOLEAN, BasicModTableOrView.class);
}
