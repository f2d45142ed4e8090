package com.intellij.lang.javascript.buildTools.grunt;

import org.jetbrains.annotations.NotNull;

/** One target of a Grunt multi-task, run as "task:target". */
public final class GruntTargetTask {
  private final String myTargetName;

  /**
   * Package-private: made within this package, as GruntCoreTask does.
   */
  GruntTargetTask(@NotNull String targetName) {
    myTargetName = targetName;
  }

  public @NotNull String getTargetName() {
    return myTargetName;
  }
}
