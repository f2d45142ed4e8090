package com.intellij.lang.javascript.buildTools.grunt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** A Grunt task of its own (as a plugin registers it); a multi-task runs per target, each a task "name:target". */
public final class GruntCoreTask extends GruntTask {
  /**
   * Filled once in the constructor, in the order of the target names given.
   */
  private final List<GruntTargetTask> myTargetTasks = new ArrayList<>();

  public GruntCoreTask(@NotNull GruntfileStructure structure, @NotNull String name, @Nullable String info, @Nullable String filePath,
                       boolean multi, @NotNull List<String> targetNames) {
    super(structure, name, info, filePath, multi);
    // One target task per name, in order; the given list itself is not kept.
    for (String targetName : targetNames) myTargetTasks.add(new GruntTargetTask(targetName));
  }

  public @NotNull List<GruntTargetTask> getTargetTasks() {
    return myTargetTasks;
  }
}
