package com.intellij.lang.javascript.buildTools.grunt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A task of a Gruntfile: its name, its description, the file it is defined in, and whether it has targets. */
public abstract class GruntTask {
  private final GruntfileStructure myStructure;
  private final String myName;
  private final String myInfo;
  private final String myFilePath;
  private final boolean myMulti;

  /**
   * Info and file path stay null when unknown, so callers of getInfo and getFilePath must allow
   * for null.
   */
  protected GruntTask(@NotNull GruntfileStructure structure, @NotNull String name, @Nullable String info, @Nullable String filePath,
                      boolean multi) {
    myStructure = structure;
    myName = name;
    myInfo = info;
    myFilePath = filePath;
    myMulti = multi;
  }

  public @NotNull GruntfileStructure getStructure() {
    return myStructure;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @Nullable String getInfo() {
    return myInfo;
  }

  public @Nullable String getFilePath() {
    return myFilePath;
  }

  /**
   * Tells whether the task has targets; it is fixed when the task is made.
   */
  public boolean isMulti() {
    return myMulti;
  }
}
