/*
 * Collects diagram options under one name. Elements keep the order they were added in, and callers
 * get a read-only view, so addElement is the only way to add one.
 */
package com.intellij.diagram.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A named group of additional diagram options.
 */
public class DiagramConfigGroup {
  @NotNull private final @Nls String myName;
  private final List<DiagramConfigElement> myElements = new ArrayList<>();

  public DiagramConfigGroup(@NotNull @Nls String name) {
    myName = name;
  }

  @NotNull
  public @Nls String getName() {
    return myName;
  }

  public void addElement(@NotNull DiagramConfigElement element) {
    myElements.add(element);
  }

  @NotNull
  public List<DiagramConfigElement> getElements() {
    // The view shows later additions, and trying to modify it throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(myElements);
  }
}
