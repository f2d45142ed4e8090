package com.intellij.lang.javascript.buildTools.grunt;

import org.jetbrains.annotations.NotNull;

/** One target of a Grunt multi-task, run as "task:target". */
public final class GruntTargetTask {
  private final GruntCoreTask myCoreTask;  // the task it is a target of
  private final String myTargetName;

  GruntTargetTask(@NotNull GruntCoreTask coreTask, @NotNull String targetName) {
    myCoreTask = coreTask;
    myTargetName = targetName;
  }

  public @NotNull String getTargetName() {
    return myTargetName;
  }
}
