package com.intellij.uml.java.dependency;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** Finds the relationships from one element of a diagram to others. */
public interface RelationshipAnalyzer<T, R> {
  /**
   * Empty when the source has no relationships; never null.
   */
  @NotNull
  Collection<R> compute(@NotNull T source);
}
