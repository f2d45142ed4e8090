/*
 * Holds the tasks read from one Gruntfile. Both lists start empty and unmodifiable, and setTasks
 * replaces them with copies, so callers get only read-only lists.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The tasks of a Gruntfile: alias tasks (made of other tasks) and core tasks (with their targets). */
public final class GruntfileStructure extends JsbtFileStructure {
  private List<GruntAliasTask> myAliasTasks = List.of();
  private List<GruntCoreTask> myCoreTasks = List.of();

  public GruntfileStructure(@NotNull VirtualFile gruntfile) {
    super(gruntfile);
  }

  public @NotNull List<GruntAliasTask> getAliasTasks() {
    return myAliasTasks;
  }

  public @NotNull List<GruntCoreTask> getCoreTasks() {
    return myCoreTasks;
  }

  /**
   * Replaces the tasks already held rather than adding to them, and the caller can reuse its lists
   * afterwards.
   */
  public void setTasks(@NotNull List<GruntAliasTask> aliasTasks, @NotNull List<GruntCoreTask> coreTasks) {
    myAliasTasks = List.copyOf(aliasTasks);
    myCoreTasks = List.copyOf(coreTasks);
  }
}
