// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.view;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.DbmsExtension;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** Tells the database tree which children of an element of an engine to show. */
public interface DatabaseViewStructureProvider {
  DbmsExtension<DatabaseViewStructureProvider> EP = new DbmsExtension<>("com.intellij.database.viewStructureProvider");

  /** The children of the kind ({@link ObjectKind#NONE}: of every kind) the tree shows. */
  @NotNull JBIterable<? extends BasicElement> getChildren(@NotNull BasicElement element, @NotNull ObjectKind kind,
                                                          @NotNull DatabaseViewOptions viewOptions);
}
