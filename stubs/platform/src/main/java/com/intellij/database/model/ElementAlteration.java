// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/** A change of a model element: the element as it is (the source) and as it is to be (the target). */
public final class ElementAlteration<T extends BasicElement> {
  private final T mySource;
  private final T myTarget;

  public ElementAlteration(@NotNull T source, @NotNull T target) {
    mySource = source;
    myTarget = target;
  }

  public @NotNull T getSourceElement() {
    return mySource;
  }

  public @NotNull T getTargetElement() {
    return myTarget;
  }

  @Override
  public String toString() {
    return mySource + " -> " + myTarget;
  }
}
