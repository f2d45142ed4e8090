/*
 * Holds one gulpfile task: the structure it was read from, its name, and the names of the tasks it
 * depends on, all fixed when the task is built.
 */
package com.intellij.lang.javascript.buildTools.gulp;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A task of a gulpfile and the tasks it depends on. */
public final class GulpTask {
  private final GulpfileStructure myStructure;
  private final String myName;
  private final List<String> myDependencies;

  public GulpTask(@NotNull GulpfileStructure structure, @NotNull String name, @NotNull List<String> dependencies) {
    myStructure = structure;
    myName = name;
    // The copy is unmodifiable and detached from the caller's list; a null name throws here.
    myDependencies = List.copyOf(dependencies);
  }

  public @NotNull GulpfileStructure getStructure() {
    return myStructure;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull List<String> getDependencies() {
    return myDependencies;
  }
}
