/*
 * A relationship whose text form is the name it was built with, returned unchanged by toString.
 */
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

/**
 * A relationship known by its name.
 */
public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  @NotNull private final String myName;

  public DiagramRelationshipInfoAdapter(@NotNull String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
