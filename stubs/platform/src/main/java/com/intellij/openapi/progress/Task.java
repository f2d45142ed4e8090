// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A piece of work run with a progress indicator. */
public abstract class Task {
  private final @Nullable Project myProject;
  private final String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  /** Runs the task; the stand-in host runs it at once, with the progress manager's indicator. */
  public void queue() {
    ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> run(ProgressManager.getInstance().getProgressIndicator()),
                                                                      myTitle, myCanBeCancelled, myProject);
  }

  /** A task the user waits for in a dialog. */
  public abstract static class Modal extends Task {
    protected Modal(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }
  }

  /** A task that runs while the user goes on working. */
  public abstract static class Backgroundable extends Task {
    protected Backgroundable(@Nullable Project project, @NotNull String title) {
      super(project, title, true);
    }
  }
}
