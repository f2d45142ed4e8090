/*
 * Holds the tasks of one gulpfile; the list starts empty and setTasks swaps in an unmodifiable
 * copy.
 */
package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The tasks of a gulpfile. */
public final class GulpfileStructure extends JsbtFileStructure {
  private List<GulpTask> myTasks = List.of();

  public GulpfileStructure(@NotNull VirtualFile gulpfile) {
    super(gulpfile);
  }

  public @NotNull List<GulpTask> getTasks() {
    return myTasks;
  }

  public void setTasks(@NotNull List<GulpTask> tasks) {
    // Replaces all tasks at once; the caller's list can change afterwards without affecting this
    // one.
    myTasks = List.copyOf(tasks);
  }
}
