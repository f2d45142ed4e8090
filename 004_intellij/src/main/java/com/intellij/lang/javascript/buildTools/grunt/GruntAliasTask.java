/*
 * Represents a Grunt alias task: GruntTask keeps the shared task data, and this class adds the
 * names of the tasks the alias runs.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A Grunt task that runs other tasks, its dependencies, in order. */
public final class GruntAliasTask extends GruntTask {
  private final List<String> myDependencies;

  public GruntAliasTask(@NotNull GruntfileStructure structure, @NotNull String name, @Nullable String info, @Nullable String filePath,
                        boolean multi, @NotNull List<String> dependencies) {
    super(structure, name, info, filePath, multi);
    // List.copyOf keeps an unmodifiable copy, so later changes to the caller's list don't show
    // here, and a null name throws.
    myDependencies = List.copyOf(dependencies);
  }

  public @NotNull List<String> getDependencies() {
    return myDependencies;
  }
}
