// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An element of a schema model. */
public interface BasicElement extends DasObject {
  /** The element's children of every kind. */
  @NotNull JBIterable<? extends BasicElement> getChildren();

  /** The family that holds the element's children of the kind, or null when it has none. */
  @Nullable BasicFamily<? extends BasicElement> familyOf(@NotNull ObjectKind kind);

  /** Whether the server made the element by itself (an index of a key, a sequence of an identity column). */
  boolean isAutoCreated();

  /** The model the element belongs to; an element outside a model (or a stand-alone light element) has none. */
  default @Nullable BasicModel getModel() {
    return null;
  }

  /** The database the element is in, itself for a database: the first database among it and its parents. */
  default @Nullable BasicDatabase getDatabase() {
    for (DasObject o = this; o != null; o = o.getDasParent()) {
      if (o instanceof BasicDatabase d) return d;
    }
    return null;
  }

  /** The schema the element is in, itself for a schema: the first schema among it and its parents. */
  default @Nullable BasicSchema getSchema() {
    for (DasObject o = this; o != null; o = o.getDasParent()) {
      if (o instanceof BasicSchema s) return s;
    }
    return null;
  }
}
