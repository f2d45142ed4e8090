// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** The children of one kind of a model element. */
public interface BasicFamily<E extends BasicElement> {
  @NotNull JBIterable<E> jbi();
}
